/*
 * Callback contract for reporting a billing connection turning on or off.
 */
package app.billing;

public interface BillingConnectionListener {
  void onConnectionChanged(boolean connected);
}
