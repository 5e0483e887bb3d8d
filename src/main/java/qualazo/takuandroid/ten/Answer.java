/*
 * Holds a candidate answer as four Fraction operands and three Operations. Each constructor fills
 * one group and leaves the other null until the setters fill it. isCompleted turns true only once
 * all seven fields are non-null, so an answer made by either constructor stays incomplete until
 * the missing group is set.
 */
package qualazo.takuandroid.ten;

import qualazo.takuandroid.ten.QuestionGenerator.Operations;

import org.apache.commons.math3.fraction.Fraction;

//クイズの答え。変数に対する演算子か、変数に対する答えか、そのどちらかがnullになっている
public class Answer {
	private Fraction a, b, c, d;
	private Operations x, y, z;

	public Answer(Fraction a, Fraction b, Fraction c, Fraction d) {
		this.a = a;
		this.b = b;
		this.c = c;
		this.d = d;
		this.x = null;
		this.y = null;
		this.z = null;
	}

	public Answer(Operations x, Operations y, Operations z) {
		this.a = null;
		this.b = null;
		this.c = null;
		this.d = null;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Fraction getA() {
		return a;
	}

	public void setA(Fraction a) {
		this.a = a;
	}

	public Fraction getB() {
		return b;
	}

	public void setB(Fraction b) {
		this.b = b;
	}

	public Fraction getC() {
		return c;
	}

	public void setC(Fraction c) {
		this.c = c;
	}

	public Fraction getD() {
		return d;
	}

	public void setD(Fraction d) {
		this.d = d;
	}

	public Operations getX() {
		return x;
	}

	public void setX(Operations x) {
		this.x = x;
	}

	public Operations getY() {
		return y;
	}

	public void setY(Operations y) {
		this.y = y;
	}

	public Operations getZ() {
		return z;
	}

	public void setZ(Operations z) {
		this.z = z;
	}

	public boolean isCompleted() {
		// All seven fields must be set, and setting any of them back to null makes this false
		// again.
		return (a != null && b != null && c != null && d != null
				&& x != null && y != null && z != null);
	}
}
