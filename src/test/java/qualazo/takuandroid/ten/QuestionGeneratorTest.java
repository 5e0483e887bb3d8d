/*
 * Plain JUnit tests, with no Robolectric runner, of QuestionGenerator and Question. They check
 * that generated questions reach their target, that dividing by zero drops an expression, that
 * every operator triple gets its own target, that the bracketed text keeps each shape's value, and
 * that the category checks work. Values are compared as commons-math Fractions, so results such as
 * 1/4 stay exact.
 */
package qualazo.takuandroid.ten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.math3.fraction.Fraction;
import org.junit.Test;

import qualazo.takuandroid.ten.QuestionGenerator.Expression;
import qualazo.takuandroid.ten.QuestionGenerator.Operations;

public class QuestionGeneratorTest {

	private static Fraction value(Question q) {
		// Evaluates the operators and digits directly, without going through the text.
		return q.compute(q.getX(), q.getY(), q.getZ(), q.getA(), q.getB(), q.getC(), q.getD());
	}

	/** The text as the game hands it to Question.compute(String): each digit written as a decimal. */
	private static Fraction computeShown(Question q) {
		// Writes each digit with ".0" after it: "(1＋2)" becomes "(1.0＋2.0)".
		return Question.compute(q.toString().replaceAll("([0-9])", "$1.0"));
	}

	@Test
	public void fourDigitsAndTargetKeepOnlyExpressionsThatMakeIt() {
		// Four digits and a target of 10.
		List<Question> questions = new QuestionGenerator(1, 2, 3, 4, 10).getQuestions();
		boolean allAdd = false;
		for (Question q : questions) {
			assertEquals(new Fraction(10), value(q));
			assertTrue(q.isCorrect(new Fraction(10)));
			// allAdd is set if any kept question is 1＋2＋3＋4.
			allAdd |= q.getX() == Operations.ADD && q.getY() == Operations.ADD && q.getZ() == Operations.ADD;
		}
		assertTrue(allAdd);
		// Four ones reach at most 4 with any operators, so no question is kept for 100.
		assertTrue(new QuestionGenerator(1, 1, 1, 1, 100).getQuestions().isEmpty());
	}

	@Test
	public void divisionByZeroDropsTheExpression() {
		// Some shapes divide by 3－3: value(q) would throw for any that stayed.
		for (Question q : new QuestionGenerator(3, 3, 3, 3, 0).getQuestions()) {
			// Any kept expression must equal the target 0.
			assertEquals(Fraction.ZERO, value(q));
		}
		// With no target given, each question carries its own value as its target.
		for (Question q : new QuestionGenerator(3, 3, 3, 3).getQuestions()) {
			assertEquals(q.getTarget(), value(q));
		}
	}

	@Test
	public void anyTargetGivesEachOperatorTripleItsOwnValue() {
		List<Question> questions = new QuestionGenerator(7, 3, 5, 2).getQuestions();
		Set<Expression> shapes = new HashSet<Expression>();
		Set<String> triples = new HashSet<String>();
		for (Question q : questions) {
			shapes.add(q.getEx());
			triples.add("" + q.getX() + q.getY() + q.getZ());
			assertEquals(value(q), q.getTarget());
		}
		// Every question shares one shape, and no operator triple appears twice.
		assertEquals(1, shapes.size());
		assertEquals(questions.size(), triples.size());
		assertTrue(questions.size() > 60);
	}

	@Test
	public void allQuestionsForATargetMakeIt() {
		// Only a target is given, so the list spans every digit set that can make it.
		List<Question> questions = new QuestionGenerator(10).getQuestions();
		Set<String> digits = new HashSet<String>();
		for (Question q : questions) {
			assertEquals(new Fraction(10), value(q));
			digits.add(q.getA() + "" + q.getB() + q.getC() + q.getD());
		}
		assertTrue(digits.contains("1234"));
		assertTrue(digits.contains("9999"));
		// The largest value of 1,1,1,1 is 4, so it can never make 10.
		assertFalse(digits.contains("1111"));
	}

	@Test
	public void bracketsInTheTextKeepTheValueOfEachShape() {
		int[][] digits = { { 7, 3, 5, 2 }, { 8, 4, 6, 9 } };
		for (int[] d : digits) {
			for (Expression ex : Expression.values()) {
				for (Operations x : Operations.values()) {
					for (Operations y : Operations.values()) {
						for (Operations z : Operations.values()) {
							// A null target, since only the value and the text are compared.
							Question q = new Question(ex, x, y, z, new Fraction(d[0]), new Fraction(d[1]),
									new Fraction(d[2]), new Fraction(d[3]), null);
							try {
								// The message names the failing text. A throw from either side is
								// caught.
								assertEquals(q.toString(), value(q), computeShown(q));
							} catch (ArithmeticException divideByZero) {
								// the generator drops these
							}
						}
					}
				}
			}
		}
	}

	@Test
	public void categoriesFollowTheOperatorsAndBrackets() {
		Fraction one = new Fraction(1);
		// EX2 with ＋ and － has no brackets and no × or ÷.
		Question plain = new Question(Expression.EX2, Operations.ADD, Operations.SUBTRACT, Operations.ADD,
				one, one, one, one, null);
		assertFalse(plain.hasBracket());
		assertFalse(plain.hasDivideOrMultiplyOperation());
		Question bracket = new Question(Expression.EX1, Operations.DIVIDE, Operations.ADD, Operations.MULTIPLY,
				one, new Fraction(2), new Fraction(3), new Fraction(4), null);
		// EX1 brackets the first pair and the last pair.
		assertEquals("(1＋2)÷(3×4)", bracket.toString());
		assertTrue(bracket.hasBracket());
		assertTrue(bracket.hasDiVideOperation());
		assertTrue(bracket.hasMultiplyOperation());
		// (1 + 2) ÷ (3 × 4) = 3/12 = 1/4.
		assertEquals(new Fraction(1, 4), Question.compute("(1.0＋2.0)÷(3.0×4.0)"));
	}
}
