// Stand-in for the Mapbox expression DSL's block type (ExpressionBuilder.() -> Unit): work done on a builder.
package functions;

import com.mapbox.maps.extension.style.expressions.generated.Expression;

public interface UnaryFunction {

	void invoke(Expression.ExpressionBuilder builder);
}
