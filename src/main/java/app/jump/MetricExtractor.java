package app.jump;

import java.util.function.ToDoubleFunction;

public final class MetricExtractor implements ToDoubleFunction<Object> {

  @Override
  public final double applyAsDouble(Object sample) {
    // Throws ClassCastException for any sample that is not an AltitudeSample.
    return ((AltitudeSample) sample).smoothedHeight;
  }

}
