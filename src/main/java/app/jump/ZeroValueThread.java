/*
 * Thread subclass that adds only a shared boxed Long zero constant.
 */
package app.jump;

public final class ZeroValueThread extends Thread {

  public static final Long ZERO = 0L;

}
