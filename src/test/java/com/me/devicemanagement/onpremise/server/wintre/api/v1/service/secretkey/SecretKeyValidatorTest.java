package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.secretkey;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The key check is tried on refusals only; no key is made for it.
 */
class SecretKeyValidatorTest {

  @Test
  void refusesNullShortAndExpiredKeys() {
    assertFalse(SecretKeyValidator.Decoder.isValid(null));
    assertFalse(SecretKeyValidator.Decoder.verifyKey("ab12"));
    // Well-formed but its days decode to nothing valid: "000" less the offset is not a day.
    assertTrue(SecretKeyValidator.Decoder.isExpired("aa00000000000"));
    assertFalse(SecretKeyValidator.Decoder.verifyKey("aa00000000000"));
  }

  @Test
  void malformedKeyThrows() {
    assertThrows(NumberFormatException.class, () -> SecretKeyValidator.Decoder.isValid("aaxx000000000"));
  }
}
