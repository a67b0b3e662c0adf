package unnamed;

/**
 * Told how a payment popup ended.
 */
public interface SmsCallback
{
	public abstract void onPaymentSuccess();

	public abstract void onPaymentCancelled();

	public abstract void onPaymentFailed();
}
