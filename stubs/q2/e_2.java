// Stand-in for a repackaged billing ConsumeResponseListener: told the result of a consume.
package q2;

import com.android.billingclient.api.c_2;

public interface e_2 {
	void c(c_2 billingResult, String purchaseToken);
}
