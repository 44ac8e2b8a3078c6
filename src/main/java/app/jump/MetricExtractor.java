package app.jump;

import java.util.function.ToDoubleFunction;

public final class MetricExtractor implements ToDoubleFunction<Object> {

  @Override
  public final double applyAsDouble(Object sample) {
    // Throws ClassCastException for any sample that is not a GpsPoint.
    return ((GpsPoint) sample).smoothedSpeed;
  }

}
