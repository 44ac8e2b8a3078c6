// Stand-in for the React Native map library's style value (RNMBXStyleValue): a number or an expression.
package bc;

import com.mapbox.maps.extension.style.expressions.generated.Expression;
import java.util.List;

public class StyleValue {

	public final boolean constant;
	public final double value;
	private final Object raw;

	public StyleValue(Object raw) {
		this.raw = raw;
		this.constant = raw instanceof Number;
		this.value = constant ? ((Number) raw).doubleValue() : 0;
	}

	public Expression evaluate() {
		return new Expression.ExpressionBuilder(String.valueOf(((List<?>) raw).get(0))).build();
	}
}
