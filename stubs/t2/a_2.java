// Stand-in for the in-app purchase library's BillingResponse: an error code and message.
package t2;

public class a_2 {

	public final String a;
	public final String b;

	public a_2(String code, String message) {
		this.a = code;
		this.b = message;
	}
}
