/*
 * Exposes a character large object as a JDBC SQLXML value that can be read and written as text,
 * bytes, DOM, SAX, StAX or stream forms. Reads go through getCharacterStream, whose reader (like
 * getString) rewrites the encoding named in the XML declaration to UTF-8, since the content is
 * handed out as Java characters rather than encoded bytes. Writes go through setCharacterStream or
 * setString, and initialization is allowed only once per object. setBinaryStream and the SAX, StAX
 * and stream results all end in setCharacterStream, while a DOM result is held in a field and
 * serialized lazily the next time getMaterializedLob is asked for the content.
 */
package com.rs.jdbc.dv;

import com.rs.dv.util.CharsetProxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stax.StAXResult;
import javax.xml.transform.stax.StAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Storage and positioning come from DvClob; only the XML conversions, the header rewriting and the
 * one-time initialization rule are added here.
 */
public class DvSQLXML extends DvClob implements SQLXML {
	/**
	 * Reader that rewrites the encoding in the xml header, found in the first characters, to the Java string charset.
	 */
	static final class FixXMLHeaderReader extends Reader { 
		/**
		 * Underlying character source; it is read directly once the buffered header has been
		 * handed out.
		 */
		private final Reader reader;
		
		public FixXMLHeaderReader(Reader reader) {
			this.reader = reader;
		}

		/**
		 * Only the first 512 characters are searched for the declaration, so an encoding attribute
		 * beyond that point is left untouched.
		 */
		private static final int MAX_XML_HEADER_LENGTH = 512;

		/**
		 * Holds the raw first characters at first, then is replaced by the rewritten header, whose
		 * length may differ from the raw one.
		 */
		char[] hdrBuf = new char[MAX_XML_HEADER_LENGTH];
		/**
		 * Number of valid characters in hdrBuf; zero also means the header has not been loaded
		 * yet.
		 */
		int hdrBufWritePos = 0;

		/**
		 * How many header characters have already been returned to callers.
		 */
		int hdrBufReadPos = 0;

		@Override
		public int read(char[] cbuf, int off, int len) throws IOException {
			assert cbuf.length >= off + len;
			int numRead;

			// First call only: fill the header buffer, looping because a single read may return
			// fewer characters than asked for.
			if (hdrBufWritePos == 0) {
				while (hdrBufWritePos < MAX_XML_HEADER_LENGTH) {
					numRead = reader.read(hdrBuf, hdrBufWritePos, hdrBuf.length - hdrBufWritePos);
					if (numRead >= 0) {
						hdrBufWritePos += numRead;
					} else if (hdrBufWritePos == 0) {
						// An empty source reports end of stream straight away.
						return -1;
					} else {
						break;
					}
				}
				StringBuilder sb = new StringBuilder(MAX_XML_HEADER_LENGTH);
				sb.append(hdrBuf, 0, hdrBufWritePos);
				// For example encoding="ISO-8859-1" becomes encoding="UTF-8", so the declaration
				// names the charset the text is actually held in.
				String newHdr = replaceEncodingString(sb.toString(), JAVA_STRING_CHARSET.name());
				char[] newHdrA = newHdr.toCharArray();
				hdrBuf = newHdrA;
				hdrBufWritePos = newHdrA.length;
			}
			// Buffered header characters are served first; when the caller asks for more than
			// remain, the rest of the request is topped up from the underlying reader in the same
			// call, e.g. with 40 header characters left and len 100 it copies 40 and reads up to
			// 60 more.
			if (hdrBufReadPos < hdrBufWritePos) {
				int minLen = Math.min(len, hdrBufWritePos - hdrBufReadPos);
				System.arraycopy(hdrBuf, hdrBufReadPos, cbuf, off, minLen);
				hdrBufReadPos += minLen;
				if (len <= minLen) {
					return len;
				} else if (len > minLen) {
					numRead = reader.read(cbuf, off + minLen, len - minLen);
					if (numRead >= 0) {
						return minLen + numRead;
					} else {
						// End of stream right after the header still returns the header characters
						// copied in this call.
						return minLen;
					}
				}
			}
			// Once the header is used up, reads pass straight through.
			numRead = reader.read(cbuf, off, len);
			return numRead;
		}

		@Override
		public void close() throws IOException {
			reader.close();
		}
	}

	// Set once any of the setXXX calls has been made
	boolean hasBeenInitialized = false;
	/**
	 * Charset whose name is written into rewritten XML declarations.
	 */
	static final Charset JAVA_STRING_CHARSET = StandardCharsets.UTF_8;

	/**
	 * Matches the XML declaration lazily and captures the double-quoted encoding value in group 1;
	 * a declaration without an encoding attribute still matches but leaves group 1 unset. Because
	 * . excludes line terminators, the declaration must sit on one line to match.
	 */
	private static final Pattern XML_HEADER_ENCODING = Pattern.compile("<\\?xml(?:encoding\\s*=\\s*\"(.*?)\"|.)*?\\?>", Pattern.CASE_INSENSITIVE);

	public DvSQLXML(DvAbstractResultSet parent, int columnIndex, int locator) {
		super(parent, columnIndex, locator);
	}


	/**
	 * Constructor for standalone SQLXML
	 * 
	 * @param charsetProxy
	 * @throws SQLException
	 */
	public DvSQLXML(CharsetProxy charsetProxy) throws SQLException {
		super(charsetProxy);
	}

	public DvSQLXML(Charset payloadCharset) throws SQLException {
		this(CharsetProxy.wrap(payloadCharset));
	}
	
	 

	/**
	 * Throws an exception if this SQLXML object has already been initialized; marks it as initialized otherwise
	 * @throws SQLException
	 */
	void checkAndMarkInitialized() throws SQLException {
		// A second setter call, or a setter after setResult, fails rather than writing over the
		// content.
		if (hasBeenInitialized) {
			throw throwingSQLException("The SQLXML object has been initialized previously");
		}
		hasBeenInitialized = true;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.sql.SQLXML#getBinaryStream()
	 */
	@Override
	public InputStream getBinaryStream() throws SQLException {
		return getNativeBinaryStream();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.sql.SQLXML#setBinaryStream()
	 */
	@Override
	public OutputStream setBinaryStream() throws SQLException {

		// Bytes are buffered in memory and parsed only on flush, so the XML declaration inside the
		// bytes decides how they are decoded.
		return new ByteArrayOutputStream()  {
			// Keeps close from converting the buffer a second time after an explicit flush.
			boolean wasFlushed = false;
			@Override
			public void close() throws IOException {
				if (!wasFlushed) {
					this.flush();
				}
				super.close();
			}
			@Override
			public void flush() throws IOException {
				// Converts everything written so far through an identity transform into the writer
				// from setCharacterStream, which also marks this object initialized.
				ByteArrayInputStream bis = new ByteArrayInputStream(this.toByteArray());
				try {
					TransformerFactory factory = TransformerFactory.newInstance();
					// no external DTDs or stylesheets while parsing the written bytes
					factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
					factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
					Transformer transformer = factory.newTransformer(); 
					transformer.transform(new StreamSource(bis),  
							new StreamResult(setCharacterStream()));
				} catch (Exception e) {
					// Parse or configuration failures surface as IOException because flush and
					// close cannot throw SQLException.
					throw throwing(new IOException(e));
				}
				super.flush();
				this.wasFlushed = true;
			}
		};
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.sql.SQLXML#setCharacterStream()
	 */
	@Override
	public Writer setCharacterStream() throws SQLException {
		// Writing begins at the first character position.
		checkAndMarkInitialized();
		return setCharacterStream(1L);
	}

    /*
     * Returns this SQLXML object as a String.
     * 
     * @see java.sql.SQLXML#getString()
     */
	@Override
	public String getString() throws SQLException {
	    // reifyOrAllocate runs before length is read; positions are 1-based and the length is cast
	    // to int for getSubString.
	    reifyOrAllocate();
		String ret = getSubString(1, (int) length());
		// Make the encoding in the xml header match the Java string charset "UTF-8"
		ret = replaceEncodingString(ret, JAVA_STRING_CHARSET.name());
		return ret;
	}

    /**
     * Replace the encoding="..." value in the xml header with the given newEncoding
     * @param xmlHeader
     * @param newEncoding
     * @return Replacement or the original value
     */
    static String replaceEncodingString(String xmlHeader, String newEncoding) {
        // Only the first declaration found is considered.
        Matcher mat = XML_HEADER_ENCODING.matcher(xmlHeader);
		int start=-1, end=-1;
		if (mat.find()) {
			start = mat.start(1); end = mat.end(1);
		}
		// Example: <?xml version="1.0" encoding="latin1"?><a/> keeps everything before and after
		// latin1 and puts newEncoding between them, giving encoding="UTF-8". With no match, or no
		// encoding attribute, the input comes back unchanged.
		if (start >=0 && end >=0) {
			String hdr = xmlHeader.substring(0, start); String tail = xmlHeader.substring(end);
			return hdr+newEncoding+tail;
		} else {
			return xmlHeader;
		}
    }	

	/**
	 * {@inheritDoc}
	 * 
	 * @param value
	 * @see java.sql.SQLXML#setString(java.lang.String)
	 */
	@Override
	public void setString(String value) throws SQLException {
		checkAndMarkInitialized();
		// Shares the one-time initialization rule with the stream and result setters.
		setString(1, value);
	}

	@Override
	public Reader getCharacterStream() throws SQLException {
		// Each call wraps a fresh reader from the parent, so every Source built below sees the
		// rewritten declaration.
		Reader reader = super.getCharacterStream();
		return new FixXMLHeaderReader(reader);
	}

	/*
	 * 
	 * (non-Javadoc)
	 * 
	 * @see java.sql.SQLXML#getSource(java.lang.Class)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends Source> T getSource(Class<T> sourceClass) throws SQLException {
		if (sourceClass == null) {
			throw throwingSQLException( "Unsupported type of Source");
		}
		// A DOM source is parsed eagerly here; SAX, StAX and stream sources only wrap the reader
		// and parse when the caller consumes them.
		if (sourceClass.equals(DOMSource.class)) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			try
			{
				// no external DTDs or schemas
				dbf.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
				dbf.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
				// parse document
				DocumentBuilder db = dbf.newDocumentBuilder(); 
				Document doc = db.parse(new InputSource(getCharacterStream()));
				return sourceClass.cast(new DOMSource(doc)); 
			}
			catch (Exception e) {
				throw throwingSQLException( e, "sourceClass=%s", sourceClass);
			}
		}
		else if (sourceClass.equals(SAXSource.class)) {
			return sourceClass.cast(new SAXSource(new InputSource(getCharacterStream())));
		}
		else if (sourceClass.equals(StAXSource.class)) {
			XMLInputFactory xif = XMLInputFactory.newInstance();
			// External entity resolution is turned off for the StAX reader.
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			try {
				return sourceClass.cast(new StAXSource(xif.createXMLStreamReader(getCharacterStream())));
			} catch (XMLStreamException e) {
				throw throwingSQLException(e, "sourceClass=%s", sourceClass);
			}
		} else if (sourceClass.equals(StreamSource.class)) {
			return sourceClass.cast(new StreamSource(getCharacterStream()));
		} else {
			throw throwingSQLException("Unsupported type of Source, sourceClass=%s", sourceClass);
		}
	}

	private DOMResult domResult;

	@Override
	protected StringBuilder getMaterializedLob() {
		// Without a pending DOM result, the parent's materialized text is used as is.
		if (domResult == null) {
			return super.getMaterializedLob();
		}
		// Otherwise we need to serialize the DOMResult.
		
		StringWriter writer = new StringWriter();
		try {
			// The node the caller filled through the DOMResult is serialized to text with an
			// identity transform.
			Transformer transformer = TransformerFactory.newInstance().newTransformer(); 
			transformer.transform(new DOMSource(domResult.getNode()),  
					new StreamResult(writer));
			// Cleared only after a successful transform, so the next call takes the parent path
			// and reads the stored text.
			domResult = null;
		} catch (Exception e) {
			// Wrapped as a runtime exception because this override cannot declare SQLException.
			throw throwing(DvSqlRuntimeException.wrap(e));
		}
		StringBuilder builder = new StringBuilder();
		builder.append(writer.getBuffer());
		// Stores the serialized text in the parent so later reads see it.
		super.setMaterializedLob(builder);
		return builder;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.sql.SQLXML#setResult(java.lang.Class)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends Result> T setResult(Class<T> resultClass) throws SQLException {
		if (resultClass == null) {
			throw throwingSQLException( "Unsupported type of Result");
		}
		if (resultClass.equals(DOMResult.class)) {
			// The DOM result marks initialization itself because it does not pass through
			// setCharacterStream; its content is picked up only by getMaterializedLob.
			checkAndMarkInitialized();
			return resultClass.cast(domResult = new DOMResult());
		}
		else if (resultClass.equals(SAXResult.class)) {
			SAXTransformerFactory saxf = (SAXTransformerFactory)SAXTransformerFactory.newInstance();
			try {
				// The handler serializes the SAX events the caller sends into the character
				// stream.
				TransformerHandler th = saxf.newTransformerHandler();
				th.setResult(new StreamResult(setCharacterStream()));
				return resultClass.cast(new SAXResult(th));
			} catch (TransformerConfigurationException e) {
				throw throwingSQLException(e, "resultClass=%s", resultClass);
			}
		} else if (resultClass.equals(StAXResult.class)) {
			XMLOutputFactory xof = XMLOutputFactory.newInstance();
			try {
				// setCharacterStream marks this object initialized, so a second request for a
				// result of any kind fails.
				return resultClass.cast(new StAXResult(xof.createXMLStreamWriter(setCharacterStream())));
			} catch (XMLStreamException e) {
				throw throwingSQLException(e, "resultClass=%s", resultClass);
			}
		} else if (resultClass.equals(StreamResult.class)) {
			return resultClass.cast(new StreamResult(setCharacterStream()));
		} else {
			throw throwingSQLException("Unsupported type of Result, resultClass=%s", resultClass);
		}
	}
}
