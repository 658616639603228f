/*
 * Chained setters for the two ClientInfo fields, each returning the builder; build() produces the
 * ClientInfo.
 */
package clientinfo;

/**
 * Builder of ClientInfo values, from ClientInfo.builder().
 */
public abstract class ClientInfoBuilder {
  public abstract ClientInfoBuilder setClientType(ClientType clientType);

  public abstract ClientInfoBuilder setAndroidClientInfo(AndroidClientInfo androidClientInfo);

  public abstract ClientInfo build();
}
