/*
 * There is a single constant, so a ClientInfo whose type is set is always ANDROID.
 */
package clientinfo;

/**
 * Kind of client a ClientInfo describes; the Android details are the only kind the package holds.
 */
public enum ClientType {
  ANDROID
}
