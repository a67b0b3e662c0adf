package unnamed;

/**
 * Told how a payment popup ended.
 */
public interface SmsCallback
{
	/**
	 * Only one of these is called for each confirm or cancel key.
	 */
	public void onPaymentSuccess();

	public void onPaymentCancelled();

	public void onPaymentFailed();
}
