/*
 * Represents one puzzle: an expression shape from QuestionGenerator, three operators, four
 * Fraction operands and a target value. The instance compute evaluates the stored shape with
 * whatever operators and operands are passed in, and isCorrect checks a result against the target.
 * The static compute evaluates a typed string through JEXL instead. The remaining queries inspect
 * the stored operators or the rendered text.
 */
package qualazo.takuandroid.ten;

import qualazo.takuandroid.ten.QuestionGenerator.Operations;

import org.apache.commons.jexl2.Expression;
import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.MapContext;
import org.apache.commons.math3.fraction.Fraction;

public class Question{
	private final QuestionGenerator.Expression ex;
	private final Fraction a;
	private final Fraction b;
	private final Fraction c;
	private final Fraction d;
	private final Operations x;
	private final Operations y;
	private final Operations z;
	private final Fraction target;
	public Question(QuestionGenerator.Expression ex, Operations x, Operations y, Operations z,
			Fraction a, Fraction b, Fraction c, Fraction d, Fraction t) {
		this.ex = ex;
		this.x = x;
		this.y = y;
		this.z = z;
		this.a = a;
		this.b = b;
		this.c = c;
		this.d = d;
		this.target = t;
	}

	/**
	 * Only the stored shape is used here; the arguments, not the stored fields, supply the
	 * operators and operands, and ArithmeticException can come out of the evaluation.
	 */
	public Fraction compute(Operations x, Operations y, Operations z, Fraction a, Fraction b, Fraction c, Fraction d) throws ArithmeticException{ 
		return this.ex.compute(x,y,z,a,b,c,d);
	}
	
	public static Fraction compute(String sEx){
		// Each game operator sign is mapped to its ASCII counterpart so JEXL can parse the text.
		String s = sEx.replace(Operations.ADD.getSign(), '+').replace(Operations.SUBTRACT.getSign(), '-').replace(Operations.MULTIPLY.getSign(), '*').replace(Operations.DIVIDE.getSign(), '/');

		JexlEngine jexl = new JexlEngine(null, null, null, null);
		Expression func = jexl.createExpression(s);
		MapContext mc = new MapContext();
		Object result = func.evaluate(mc);
		// A Double result is approximated by Fraction's double constructor, and any other result
		// is cast to Integer. For example, 3+4 evaluates to Integer 7 and becomes 7/1.
		return (result instanceof Double) ? new Fraction((Double)result) : new Fraction((Integer)result);
	}

	public boolean isCorrect(Fraction answer) {
		// Fraction equality compares reduced values, so 2/4 matches a target of 1/2.
		return answer.equals(target);
	}

	public boolean hasDivideOrMultiplyOperation(){
		return (this.x == Operations.DIVIDE 	|| 
				this.y == Operations.DIVIDE 	|| 
				this.z == Operations.DIVIDE 	||
				this.x == Operations.MULTIPLY || 
				this.y == Operations.MULTIPLY || 
				this.z == Operations.MULTIPLY);
	}

	public boolean hasBracket(){
		// Detected from the rendered text, so it is true only when the shape prints a parenthesis
		// for these operators and operands.
		return this.ex.toString(x, y, z, a, b, c, d).contains("(");
	}
	public boolean hasMultiplyOperation(){
		return (this.x == Operations.MULTIPLY || this.y == Operations.MULTIPLY || this.z == Operations.MULTIPLY);
	}

	public boolean hasDiVideOperation(){
		return (this.x == Operations.DIVIDE || this.y == Operations.DIVIDE || this.z == Operations.DIVIDE);
	}
	@Override
	public String toString(){
		return this.ex.toString(x, y, z, a, b, c, d);
	}

	public Integer[] getValues(){
		// intValue truncates each operand toward zero.
		return new Integer[]{a.intValue(), b.intValue(), c.intValue(), d.intValue()};
	}
	
	//式の種類に応じて並べ替えた演算子を返す
	public Operations[] getOperations(){
		// EX5 and any other shape keep the x, y, z order.
		return ex == QuestionGenerator.Expression.EX1 ? new Operations[]{y, x, z} :
			   ex == QuestionGenerator.Expression.EX2 ? new Operations[]{z, y, x} :
			   ex == QuestionGenerator.Expression.EX3 ? new Operations[]{y, z, x} :
			   ex == QuestionGenerator.Expression.EX4 ? new Operations[]{x, z, y} :
			   ex == QuestionGenerator.Expression.EX5 ? new Operations[]{x, y, z} : new Operations[]{x, y, z};
	}
	public Fraction getA(){
		return this.a;
	}
	public Fraction getB(){
		return this.b;
	}
	public Fraction getC(){
		return this.c;
	}
	public Fraction getD(){
		return this.d;
	}
	public Operations getX(){
		return this.x;
	}
	public Operations getY(){
		return this.y;
	}
	public Operations getZ(){
		return this.z;
	}
	public Fraction getTarget(){
		return this.target;
	}
	public QuestionGenerator.Expression getEx(){
		return this.ex;
	}
}
