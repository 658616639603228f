/*
 * Pairs a ClientType with its AndroidClientInfo; builder() returns a new ClientInfoValue builder
 * on every call.
 */
package clientinfo;

/**
 * Client type and Android details; values come from builder().
 */
public abstract class ClientInfo {
  public abstract ClientType getClientType();

  public abstract AndroidClientInfo getAndroidClientInfo();

  public static ClientInfoBuilder builder() {
    return new ClientInfoValue.ClientInfoValueBuilder();
  }
}
