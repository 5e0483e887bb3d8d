/*
 * Searches for ways to reach a target number from four digits 1 to 9 using ＋, －, × and ÷,
 * computing exactly with Fraction so division never rounds. Operations supplies each operator's
 * arithmetic and full-width sign. Expression fixes five bracketings of four operands and three
 * operators, and each one can both compute a value and print itself with only the brackets it
 * needs. The target constructors feed digit tuples into solve, which tries every operator triple
 * against every shape and appends each match to the shared questions list. The four-digit
 * constructor instead records every result of one randomly chosen shape.
 */
package qualazo.takuandroid.ten;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.math3.exception.MathArithmeticException;
import org.apache.commons.math3.fraction.Fraction;

/**
 * １〜９の数字を４つとり、＋、−、×、÷といった演算を行って与えられた値を作る
 * 
 * ４つの数字を固定してつくる場合
 * またはそれを許さない場合、どれだけの組み合わせがあるのか計算する
 *
 */
public class QuestionGenerator {
	/**
	 * Exact values of the digits 1 to 9, indexed by digit minus one. The int constructors look up
	 * NUMS[a - 1], so an argument outside 1 to 9 throws ArrayIndexOutOfBoundsException.
	 */
	private static final Fraction[] NUMS = { new Fraction(1), new Fraction(2), new Fraction(3),
			new Fraction(4), new Fraction(5), new Fraction(6), new Fraction(7), new Fraction(8),
			new Fraction(9) };

	/**
	 * Filled only during construction. Duplicates arise because digit order matters and several
	 * shapes can give the same arithmetic; for example, 1＋2＋3＋4 matches target 10 under all five
	 * shapes.
	 */
	private List<Question> questions = new ArrayList<Question>();

	public enum Sign {
		PLUS_SIGN, MINUS_SIGN, MULTIPLY_SIGN, DIVIDE_SIGN, BLACKET_LEFT, BLACKET_RIGHT
	};

	// 使用される記号
	public enum Operations {
		ADD {
			@Override
			public Fraction calculate(Fraction fx, Fraction fy) {
				return fx.add(fy);
			}

			@Override
			public String toString() {
				return PLUS_SIGN;
			}

			@Override
			public char getSign() {
				return PLUS_SIGN.charAt(0);
			}
		},
		SUBTRACT {
			@Override
			public Fraction calculate(Fraction fx, Fraction fy) {
				return fx.subtract(fy);
			}

			@Override
			public String toString() {
				return MINUS_SIGN;
			}

			@Override
			public char getSign() {
				return MINUS_SIGN.charAt(0);
			}
		},
		MULTIPLY {
			@Override
			public Fraction calculate(Fraction fx, Fraction fy) {
				return fx.multiply(fy);
			}

			@Override
			public String toString() {
				return MULTIPLY_SIGN;
			}

			@Override
			public char getSign() {
				return MULTIPLY_SIGN.charAt(0);
			}
		},
		/**
		 * Fraction.divide throws MathArithmeticException on a zero divisor, for example when a
		 * subtraction c－d with c equal to d is the divisor; callers catch it and drop that
		 * combination.
		 */
		DIVIDE {
			@Override
			public Fraction calculate(Fraction fx, Fraction fy)
					throws MathArithmeticException {
				return fx.divide(fy);
			}

			@Override
			public String toString() {
				return DIVIDE_SIGN;
			}

			@Override
			public char getSign() {
				return DIVIDE_SIGN.charAt(0);
			}
		};

		/**
		 * Full-width characters used by toString, and getSign returns their first char, so the
		 * printed expression shows these signs.
		 */
		public static final String PLUS_SIGN = "＋";
		public static final String MINUS_SIGN = "－";
		public static final String MULTIPLY_SIGN = "×";
		public static final String DIVIDE_SIGN = "÷";

		public abstract Fraction calculate(Fraction a, Fraction b)
				throws MathArithmeticException;

		public abstract char getSign();
	};

	// 使用される計算式
	public enum Expression {
		/**
		 * Shape (a y b) x (c z d), where both pairs are evaluated first. The left pair gets
		 * brackets when a sum or difference feeds × or ÷. The right pair is also bracketed after
		 * －, and after ÷ when z is × or ÷, because 8÷2×2 would otherwise read as 8 rather than 2.
		 */
		EX1 {
			@Override
			public Fraction compute(Operations x, Operations y, Operations z,
					Fraction a, Fraction b, Fraction c, Fraction d)
					throws MathArithmeticException {
				return x.calculate(y.calculate(a, b), z.calculate(c, d));
			}

			@Override
			public String toString(Operations x, Operations y, Operations z,
					Fraction a, Fraction b, Fraction c, Fraction d) {
				StringBuilder s = new StringBuilder();
				if ((y == Operations.ADD || y == Operations.SUBTRACT)
						&& (x == Operations.MULTIPLY || x == Operations.DIVIDE)) {
					s.append(BRACKET_LEFT + a + y.toString() + b
							+ BRACKET_RIGHT + x.toString());
				} else {
					s.append(a + y.toString() + b + x.toString());
				}
				// Example: with y = ADD, x = SUBTRACT, z = ADD and digits 9,1,3,2, this prints
				// 9＋1－(3＋2), matching compute's 5; without the brackets the text would read as 9.
				if (((z == Operations.ADD || z == Operations.SUBTRACT) && (x == Operations.SUBTRACT
						|| x == Operations.MULTIPLY || x == Operations.DIVIDE))
						|| x == Operations.DIVIDE && z == Operations.DIVIDE
						|| x == Operations.DIVIDE && z == Operations.MULTIPLY) {
					s.append(BRACKET_LEFT + c + z.toString() + d
							+ BRACKET_RIGHT);
				} else {
					s.append(c + z.toString() + d);
				}
				return s.toString();
			}
		},
		/**
		 * Shape ((a z b) y c) x d, evaluated left to right. The outer bracket is inserted at index
		 * 0 so it encloses everything built so far; for example, z = y = ADD and x = MULTIPLY give
		 * (1＋2＋3)×4.
		 */
		EX2 {
			@Override
			public Fraction compute(Operations x, Operations y, Operations z,
					Fraction a, Fraction b, Fraction c, Fraction d)
					throws MathArithmeticException {
				return x.calculate(y.calculate(z.calculate(a, b), c), d);
			}

			@Override
			public String toString(Operations x, Operations y, Operations z,
					Fraction a, Fraction b, Fraction c, Fraction d) {
				StringBuilder s = new StringBuilder();
				if ((z == Operations.ADD || z == Operations.SUBTRACT)
						&& (y == Operations.MULTIPLY || y == Operations.DIVIDE)) {
					s.append(BRACKET_LEFT + a + z.toString() + b
							+ BRACKET_RIGHT + y.toString() + c);
				} else {
					s.append(a + z.toString() + b + y.toString() + c);
				}
				if ((y == Operations.ADD || y == Operations.SUBTRACT)
						&& (x == Operations.MULTIPLY || x == Operations.DIVIDE)) {
					s.insert(0, BRACKET_LEFT);
					s.append(BRACKET_RIGHT + x.toString() + d);

				} else {
					s.append(x.toString() + d);
				}
				return s.toString();

			}
		},
		/**
		 * Shape (a y (b z c)) x d. The middle pair uses EX1's right-pair rule keyed on y and z,
		 * and the outer bracket uses the same rule as EX2.
		 */
		EX3 {
			@Override
			public Fraction compute(Operations x, Operations y, Operations z,
					Fraction a, Fraction b, Fraction c, Fraction d)
					throws MathArithmeticException {
				return x.calculate(y.calculate(a, z.calculate(b, c)), d);
			}

			@Override
			public String toString(Operations x, Operations y, Operations z,
					Fraction a, Fraction b, Fraction c, Fraction d) {
				StringBuilder s = new StringBuilder();
				if (((z == Operations.ADD || z == Operations.SUBTRACT) && (y == Operations.SUBTRACT
						|| y == Operations.MULTIPLY || y == Operations.DIVIDE))
						|| y == Operations.DIVIDE && z == Operations.DIVIDE
						|| y == Operations.DIVIDE && z == Operations.MULTIPLY) {
					s.append(a + y.toString() + BRACKET_LEFT + b
							+ z.toString() + c + BRACKET_RIGHT);
				} else {
					s.append(a + y.toString() + b + z.toString() + c);
				}
				if ((y == Operations.ADD || y == Operations.SUBTRACT)
						&& (x == Operations.MULTIPLY || x == Operations.DIVIDE)) {
					s.insert(0, BRACKET_LEFT);
					s.append(BRACKET_RIGHT + x.toString() + d);
				} else {
					s.append(x.toString() + d);
				}
				return s.toString();
			}
		},
		/**
		 * Shape a x ((b z c) y d). The right side is built first and then prefixed with a and x by
		 * inserting at index 0. The right group is bracketed under EX1's right-pair conditions,
		 * keyed on x and y.
		 */
		EX4 {
			@Override
			public Fraction compute(Operations x, Operations y, Operations z,
					Fraction a, Fraction b, Fraction c, Fraction d)
					throws MathArithmeticException {
				return x.calculate(a, y.calculate(z.calculate(b, c), d));
			}

			@Override
			public String toString(Operations x, Operations y, Operations z,
					Fraction a, Fraction b, Fraction c, Fraction d) {
				StringBuilder s = new StringBuilder();
				if ((z == Operations.ADD || z == Operations.SUBTRACT)
						&& (y == Operations.MULTIPLY || y == Operations.DIVIDE)) {
					s.append(BRACKET_LEFT + b + z.toString() + c
							+ BRACKET_RIGHT + y.toString() + d);
				} else {
					s.append(b + z.toString() + c + y.toString() + d);
				}
				if (((x == Operations.SUBTRACT || x == Operations.DIVIDE || x == Operations.MULTIPLY) && (y == Operations.ADD || y == Operations.SUBTRACT))
						|| (x == Operations.DIVIDE && y == Operations.DIVIDE)
						|| (x == Operations.DIVIDE && y == Operations.MULTIPLY)) {
					s.insert(0, a + x.toString() + BRACKET_LEFT);
					s.append(BRACKET_RIGHT);
				} else {
					s.insert(0, a + x.toString());
				}
				return s.toString();
			}
		},
		/**
		 * Shape a x (b y (c z d)), fully right-nested, so both bracket tests use the right-operand
		 * rule. For example, 8÷(4÷2) keeps its brackets because 8÷4÷2 would be 1 instead of 4.
		 */
		EX5 {
			@Override
			public Fraction compute(Operations x, Operations y, Operations z,
					Fraction a, Fraction b, Fraction c, Fraction d)
					throws MathArithmeticException {
				return x.calculate(a, y.calculate(b, z.calculate(c, d)));
			}

			@Override
			public String toString(Operations x, Operations y, Operations z,
					Fraction a, Fraction b, Fraction c, Fraction d) {
				StringBuilder s = new StringBuilder();
				if (((y == Operations.SUBTRACT || y == Operations.MULTIPLY || y == Operations.DIVIDE) && (z == Operations.ADD || z == Operations.SUBTRACT))
						|| (y == Operations.DIVIDE && z == Operations.DIVIDE)
						|| (y == Operations.DIVIDE && z == Operations.MULTIPLY)) {
					s.append(b + y.toString() + BRACKET_LEFT + c
							+ z.toString() + d + BRACKET_RIGHT);
				} else {
					s.append(b + y.toString() + c + z.toString() + d);
				}
				if (((x == Operations.SUBTRACT || x == Operations.MULTIPLY || x == Operations.DIVIDE) && (y == Operations.ADD || y == Operations.SUBTRACT))
						|| (x == Operations.DIVIDE && y == Operations.DIVIDE)
						|| (x == Operations.DIVIDE && y == Operations.MULTIPLY)) {
					s.insert(0, a + x.toString() + BRACKET_LEFT);
					s.append(BRACKET_RIGHT);
				} else {
					s.insert(0, a + x.toString());
				}
				return s.toString();
			}
		};

		// 計算式の値を返す
		public abstract Fraction compute(Operations x, Operations y,
				Operations z, Fraction a, Fraction b, Fraction c, Fraction d)
				throws MathArithmeticException;

		public abstract String toString(Operations x, Operations y,
				Operations z, Fraction a, Fraction b, Fraction c, Fraction d);

		// 括弧の左（開）を表す文字列
		public static final String BRACKET_LEFT = "(";
		// 括弧の右（閉）を表す文字列
		public static final String BRACKET_RIGHT = ")";
	};

	/**
	 * Tries all 9^4 = 6561 ordered digit tuples, repeats allowed, each against 64 operator triples
	 * and 5 shapes, so 2,099,520 evaluations run inside the constructor.
	 */
	public QuestionGenerator(int target) {
		Fraction t = new Fraction(target);
		// すべての４つの数が何であるか
		for (Fraction a : NUMS) {
			for (Fraction b : NUMS) {
				for (Fraction c : NUMS) {
					for (Fraction d : NUMS) {
						// その結果がすべての計算式で計算可能かと、問題を生成する
						solve(a, b, c, d, t);
					}
				}
			}
		}
	}
	
	/**
	 * Checks a single ordered tuple; the digits are 1-based positions into NUMS.
	 */
	public QuestionGenerator(int a, int b, int c, int d, int target) {
		Fraction t = new Fraction(target);
		// その結果がすべての計算式で計算可能かと、問題を生成する
		solve(NUMS[a - 1], NUMS[b - 1], NUMS[c - 1], NUMS[d - 1], t);
	}
	
	/**
	 * Does no target search. It picks one shape at random, seeded from the clock, and stores all
	 * 64 operator triples with their computed value passed as the Question's last argument, so the
	 * list holds at most 64 entries.
	 */
	public QuestionGenerator(int a, int b, int c, int d) {
		Random r = new Random(System.currentTimeMillis());
		Expression ex = Expression.values()[r
				.nextInt(Expression.values().length)];

		for (Operations x : Operations.values()) {
			for (Operations y : Operations.values()) {
				for (Operations z : Operations.values()) {
					try {
						// compute runs before the Question is built, so a zero divisor throws
						// before add and nothing is stored for that triple.
						questions.add(new Question(ex, x, y, z, NUMS[a - 1],
								NUMS[b - 1], NUMS[c - 1], NUMS[d - 1], ex
										.compute(x, y, z, NUMS[a - 1],
												NUMS[b - 1], NUMS[c - 1],
												NUMS[d - 1])));
					} catch (MathArithmeticException e) {
						// ここでの例外は、０で割る場合なので無視して構わない
					}
				}
			}
		}
	}

	/**
	 *　指定された、演算記号と計算式で計算を行って、結果が合うか検証する
	 */
	private void solve(Fraction a, Fraction b, Fraction c,
			Fraction d, Fraction target) {
		// x,y,zの演算に対して、上記のすべての計算式の結果が合うか計算
		for (Operations x : Operations.values()) {
			for (Operations y : Operations.values()) {
				for (Operations z : Operations.values()) {
					// 計算式
					for (Expression ex : Expression.values()) {
						try {
							// Fraction keeps values reduced, so 8÷(1－1÷5) under EX5 gives 8÷(4/5)
							// = 10, which equals target 10 exactly. The ArithmeticException catch
							// also covers MathArithmeticException, which extends it.
							if (ex.compute(x, y, z, a, b, c, d).equals(target)) {
								// 問題リストに追加
								questions.add(new Question(ex, x, y, z, a, b,
										c, d, target));
							}
						} catch (ArithmeticException e) {
							// 割り算で０で割った場合
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the list itself, not a copy, so changes made by a caller alter this generator's
	 * results.
	 */
	public List<Question> getQuestions() {
		return questions;
	}

}
