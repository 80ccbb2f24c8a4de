/*
 * Produces the serialized opaque bytes that RenvaRelConverter attaches to a recognition config.
 */
package app.renrilin;

public interface OpaqueDataProvider {
  byte[] createOpaqueData();
}
