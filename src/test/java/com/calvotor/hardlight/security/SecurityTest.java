/*
 * Without the native library loaded, init reports false and each probe returns its fallback: null
 * for the two string probes and 0 for the CRC.
 */
package com.calvotor.hardlight.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SecurityTest
{
  @Test
  public void withoutTheNativeLibraryEachProbeFallsBack()
  {
    assertFalse(Security.init());
    assertNull(Security.detectProcessorBrand());
    assertNull(Security.detectSuperuser());
    assertEquals(0, Security.detectElfCRC("/system/lib/libc.so"));
  }
}
