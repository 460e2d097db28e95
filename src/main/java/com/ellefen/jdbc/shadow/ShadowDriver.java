package com.ellefen.jdbc.shadow;

import com.rs.jdbc.dv.DvDriver;

/**
 * Logical driver that reuses the implementation of {@link DvDriver}.
 */
public class ShadowDriver extends DvDriver {

}
