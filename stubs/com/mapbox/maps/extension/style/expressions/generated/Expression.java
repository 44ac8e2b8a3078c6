// Stand-in for the Mapbox Maps SDK's style Expression: an operator name, made by its ExpressionBuilder.
package com.mapbox.maps.extension.style.expressions.generated;

public class Expression {

	public final String operator;

	public Expression(String operator) {
		this.operator = operator;
	}

	public static class ExpressionBuilder {

		private final String operator;

		public ExpressionBuilder(String operator) {
			this.operator = operator;
		}

		/**
		 * Only the operator name survives, while the SDK's builder also carries its collected
		 * arguments.
		 */
		public Expression build() {
			return new Expression(operator);
		}
	}
}
