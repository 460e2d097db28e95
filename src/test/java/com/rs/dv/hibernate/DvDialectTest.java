/*
 * Builds a Hibernate SessionFactory from a dialect class, a DatabaseType URL value, a schema
 * action and one annotated entity, then stores and reads entities through it against a
 * StandInServer. The server starts once before all tests and stops after them, and sessionFactory
 * reads its port, so factories can only be built between those two hooks. The sequence test builds
 * two factories in turn. The first uses create, which makes the table and sequence. The second
 * uses update and must still find the row the first one stored, so the two blocks must keep their
 * order.
 */
package com.rs.dv.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.rs.dv.standin.StandInServer;

import java.util.Collections;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Hibernate 5.6 with the driver's dialects over the driver and the stand-in server.
 */
public class DvDialectTest {

    /** Its id comes from a sequence. */
    @Entity(name = "Part")
    public static class Part {
        /**
         * The id comes from the sequence PART_SEQ. With allocationSize 1, each persist takes one
         * new sequence value instead of reserving a block of them.
         */
        @Id
        @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "part_seq")
        @SequenceGenerator(name = "part_seq", sequenceName = "PART_SEQ", allocationSize = 1)
        Long id;
        String name;
    }

    /** Its id is assigned by the application. */
    @Entity(name = "Supplier")
    public static class Supplier {
        /**
         * There is no generator, so the id must be set before persist, as the DVS test does with
         * 7.
         */
        @Id
        Integer id;
        String name;
    }

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // HIBUSER is the only account given, so the credentials that sessionFactory sends must
        // match this map.
        server = new StandInServer(0, "dvdialecttest", Collections.singletonMap("HIBUSER", "SECRET")).start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Each call builds a separate factory over exactly one entity class. DatabaseType is appended
     * to the URL after a semicolon, and schemaAction goes to hbm2ddl.auto, which is create or
     * update in these tests.
     */
    private static SessionFactory sessionFactory(final Class<?> dialect, final String databaseType, final String schemaAction, final Class<?> entity) {
        return new Configuration().addAnnotatedClass(entity)
                .setProperty("hibernate.dialect", dialect.getName())
                .setProperty("hibernate.connection.url", "jdbc:rs:dv://127.0.0.1:" + server.getPort() + ";DatabaseType=" + databaseType)
                .setProperty("hibernate.connection.username", "HIBUSER")
                .setProperty("hibernate.connection.password", "SECRET")
                .setProperty("hibernate.hbm2ddl.auto", schemaAction)
                .buildSessionFactory();
    }

    @Test
    public void testDb2DialectSavesWithSequence() {
        // Under create, the Part table and its sequence are made afresh for this factory.
        try (SessionFactory factory = sessionFactory(DvDb2ZDialect.class, "DB2", "create", Part.class)) {
            final Part part = new Part();
            part.name = "bolt";
            try (Session session = factory.openSession()) {
                session.beginTransaction();
                session.persist(part);
                session.getTransaction().commit();
            }
            // persist fills in the id from the sequence, so a null here means no value came back.
            assertNotNull(part.id);
            try (Session session = factory.openSession()) {
                assertEquals("bolt", session.get(Part.class, part.id).name);
                // HQL with a named parameter; after one insert, exactly one row must match.
                final List<Part> parts = session.createQuery("from Part where name = :name", Part.class).setParameter("name", "bolt").getResultList();
                assertEquals(1, parts.size());
            }
        }
        // Updating the schema reads the sequences the database holds through sysibm.syssequences.
        try (SessionFactory factory = sessionFactory(DvDb2ZDialect.class, "DB2", "update", Part.class)) {
            try (Session session = factory.openSession()) {
                // Under update the existing schema and data are kept, so the row persisted through
                // the first factory is still there.
                assertEquals(1, session.createQuery("from Part", Part.class).getResultList().size());
            }
        }
    }

    @Test
    public void testDvsDialectSavesAndReads() {
        // The DVS type with an id assigned by the application rather than by a sequence.
        try (SessionFactory factory = sessionFactory(DvDvsDialect.class, "DVS", "create", Supplier.class)) {
            final Supplier supplier = new Supplier();
            supplier.id = 7;
            supplier.name = "acme";
            try (Session session = factory.openSession()) {
                session.beginTransaction();
                session.persist(supplier);
                session.getTransaction().commit();
            }
            try (Session session = factory.openSession()) {
                // A new session has an empty first-level cache, so this value is read from the
                // database and not from the session that stored it.
                assertEquals("acme", session.get(Supplier.class, 7).name);
            }
        }
    }
}
