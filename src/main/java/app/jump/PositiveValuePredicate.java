/*
 * Accepts only values strictly greater than zero; zero and NaN fail.
 */
package app.jump;

import java.util.function.DoublePredicate;

public final class PositiveValuePredicate implements DoublePredicate{

  @Override
  public final boolean test(double value) {
    return value > 0;
  }

}
