/*
 * Checks the ClientInfo and AndroidClientInfo builders. Values that were set read back, and fields
 * left unset or set to null read as null. Two separately built objects are equal and share a hash
 * code.
 */
package clientinfo;

import static org.junit.Assert.*;

import org.junit.Test;

public class ClientInfoTest {
  /**
   * Builds new objects on every call, so the equality checks below compare contents rather than
   * identity.
   */
  private static ClientInfo build() {
    AndroidClientInfo android = AndroidClientInfo.builder().setSdkVersion(35).setModel("Pixel")
        .setLocale("ja").setCountry("JP").setMccMnc(null).build();
    return ClientInfo.builder().setClientType(ClientType.ANDROID).setAndroidClientInfo(android).build();
  }

  @Test
  public void builtValuesReadBackAndEqualOneAnother() {
    ClientInfo info = build();
    assertEquals(ClientType.ANDROID, info.getClientType());
    AndroidClientInfo android = info.getAndroidClientInfo();
    assertEquals(Integer.valueOf(35), android.getSdkVersion());
    assertEquals("Pixel", android.getModel());
    assertEquals("JP", android.getCountry());
    assertNull(android.getMccMnc());
    assertNull(android.getHardware());

    ClientInfo other = build();
    assertNotSame(info, other);
    assertEquals(info, other);
    assertEquals(info.hashCode(), other.hashCode());
    // Leaving out the Android info is enough to make the result unequal.
    assertNotEquals(info, ClientInfo.builder().setClientType(ClientType.ANDROID).build());
  }
}
