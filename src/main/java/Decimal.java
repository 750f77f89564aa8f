/**
 * Fixed-point decimal number whose value is mantissa * 10^exponent.
 */
public class Decimal
{
  /**
   * Returned by divide on a zero divisor and by add on overflow or an ERROR operand; isError
   * matches both fields, and callers get a copy, not this instance.
   */
  private static final Decimal  ERROR   = new Decimal(Long.MAX_VALUE, Long.MAX_VALUE);
  /**
   * Each constant stores up to 19 significant digits in the mantissa with a negative exponent, for
   * example SQRT3 = 1732050807568877294 × 10^-18; later arithmetic on them drops low digits
   * whenever an aligned sum or a product would not fit a long.
   */
  public static final Decimal  SQRT3          = new Decimal(1732050807568877294L, -18);
  public static final Decimal  PI             = new Decimal(3141592653589793238L, -18);
  public static final Decimal  ZERO           = new Decimal();
  public static final Decimal  ONE            = new Decimal(1);
  public static final Decimal  E              = new Decimal(271828182845904512L, -17);
  public static final Decimal  LN10           = new Decimal(2302585092994045684L, -18);
  /**
   * Built at class initialization through divideLong, so PI and ONE (used by divide's
   * approxEquals(ONE) shortcut) must be declared above this line; PI/2 divides exactly in one
   * step, 3141592653589793238 / 2 = 1570796326794896619 with exponent -18.
   */
  public static final Decimal  HALF_PI        = PI.divideLong(2);
  public static final Decimal  QUARTER_PI     = HALF_PI.divideLong(2);
  public static final Decimal  PI_SIXTH       = HALF_PI.divideLong(3);
  public static final Decimal  PI_TWELFTH     = PI_SIXTH.divideLong(2);
  /**
   * multiplyLong keeps the product in a long by dropping digits: TWO_PI fits as
   * 6283185307179586476e-18, but for FOUR_PI, Long.MAX_VALUE / 4 = 2305843009213693951 is below
   * PI's mantissa, so one digit is dropped first, giving 1256637061435917292e-17.
   */
  public static final Decimal  TWO_PI         = PI.multiplyLong(2);
  public static final Decimal  FOUR_PI        = PI.multiplyLong(4);
  public static final Decimal  LN2   = new Decimal(6931471805599453094L, -19);
  public static final Decimal  NEG_LN2  = new Decimal(-6931471805599453094L, -19);
  /**
   * Both fields are public and mutable; normalize, and therefore toString, rewrite them in place,
   * changing the representation but not the value, even on the shared constants above.
   */
  public long mantissa;
  public long      exponent;
  // Mantissas below this bound can still be multiplied by 100 without overflow
  private long         epsilon = 92233720368547758L;

    public Decimal()
    {
        exponent = 0L;
        mantissa = 0L;
    }

    public Decimal(long mantissa)
    {
        this.mantissa = mantissa;
        exponent = 0L;
    }

    /**
     * A zero mantissa forces exponent 0, so every zero has the same fields and the field-by-field
     * shortcuts in approxEquals match it.
     */
    public Decimal(long mantissa, long exponent)
    {
        this.mantissa = mantissa;
        if(this.mantissa == 0L)
            this.exponent = 0L;
        else
            this.exponent = exponent;
    }

    /**
     * Copies the value and applies the same zero rule as the two-argument constructor.
     */
    public Decimal(Decimal decimal)
    {
        mantissa = decimal.mantissa;
        if(mantissa == 0L)
            exponent = 0L;
        else
            exponent = decimal.exponent;
    }

    /**
     * Shifts the mantissa one decimal place per step until the exponent is 0; Java long division
     * truncates toward zero, so -2718e-3 gives -2 and 1999e-3 gives 1.
     */
    public long toLong()
    {
        long exp = exponent;
        long value = mantissa;
        while(exp != 0L)
            if(exp < 0L)
            {
                value /= 10L;
                exp++;
            } else
            {
                value *= 10L;
                exp--;
            }

        return value;
    }

    /**
     * Compares both fields against the ERROR sentinel, so copies made with new Decimal(ERROR) are
     * recognized as well.
     */
    public boolean isError()
    {
        return mantissa == ERROR.mantissa && exponent == ERROR.exponent;
    }

    /**
     * Returns a fixed message for the error value; otherwise it normalizes this object first, so
     * trailing zeros are gone before the digits are laid out.
     */
    public String toString()
    {
        if(isError())
            return "\u6570\u5b66\u9519\u8bef";
        normalize();
        String digits = (new Long(mantissa)).toString();
        int length = digits.length();
        boolean isNegative = false;
        if(mantissa < 0L)
        {
            isNegative = true;
            digits = digits.substring(1, length);
            length--;
        }
        StringBuffer buffer = new StringBuffer();
        // With a negative exponent a decimal point is placed |exponent| digits from the right:
        // 31416e-4 gives "3.1416", and 5e-3 gives "5", which is padded to "005" and then prefixed
        // to "0.005".
        if(exponent < 0L)
        {
            int scale = (int)Math.abs(exponent);
            if(scale < length)
            {
                buffer.append(digits.substring(0, length - scale));
                buffer.append(".");
                buffer.append(digits.substring(length - scale));
            } else
            {
                buffer.append(digits);
                for(int j = 0; j < scale - length; j++)
                    buffer.insert(0, "0");

                buffer.insert(0, "0.");
            }
        } else
        if(length + exponent > 6L)
        {
            buffer.append(digits.charAt(0));
            if(digits.length() > 1)
            {
                buffer.append(".");
                buffer.append(digits.substring(1));
            } else
            {
                buffer.append(".0");
            }
            buffer.append("E" + (length - 1 + exponent));
        } else
        {
            buffer.append(digits);
            for(int k = 0; k < exponent; k++)
                buffer.append("0");

        }
        String text = buffer.toString();
        if(isNegative)
            text = "-" + text;
        return text;
    }

    /**
     * Aligns the two exponents one step at a time. The side with the larger exponent is multiplied
     * by 10 while its magnitude is below epsilon; once it reaches epsilon, the other side is
     * divided by 10 instead, losing digits. Example: 5e2 + 3e0 aligns to 500e0 + 3e0 = 503e0.
     */
    public Decimal add(Decimal decimal)
    {
        if(isError() || decimal.isError())
            return new Decimal(ERROR);
        // A zero operand returns a copy of this, which skips the alignment loop.
        if(decimal.approxEquals(ZERO))
            return new Decimal(this);
        long thisExp = exponent;
        long otherExp = decimal.exponent;
        long thisMant = mantissa;
        long otherMant = decimal.mantissa;
        do
        {
            if(thisExp == otherExp)
                break;
            if(thisExp > otherExp)
            {
                if(Math.abs(thisMant) < epsilon)
                {
                    thisMant *= 10L;
                    thisExp--;
                } else
                {
                    otherMant /= 10L;
                    otherExp++;
                }
            } else
            if(thisExp < otherExp)
                if(Math.abs(otherMant) < epsilon)
                {
                    otherMant *= 10L;
                    otherExp--;
                } else
                {
                    thisMant /= 10L;
                    thisExp++;
                }
        } while(true);
        // This test is skipped when thisMant is 0. If the aligned sum would pass Long.MAX_VALUE
        // (or Long.MIN_VALUE when both are negative), both mantissas drop one digit and their
        // exponents rise by one, and the test is repeated once.
        if(thisMant > 0L && otherMant > 0x7fffffffffffffffL - thisMant || (thisMant < 0L) && otherMant < 0x8000000000000000L - thisMant)
        {
            thisMant /= 10L;
            thisExp++;
            otherMant /= 10L;
            otherExp++;
        }
        // If the sum still overflows after one rescale, the error value is returned instead of a
        // wrapped sum.
        if((thisMant > 0L) && otherMant > 0x7fffffffffffffffL - thisMant || (thisMant < 0L) && otherMant < 0x8000000000000000L - thisMant)
            return new Decimal(ERROR);
        else
            return new Decimal(thisMant + otherMant, thisExp);
    }

    /**
     * A zero subtrahend returns a copy of this; otherwise the negated operand is added, so
     * alignment, overflow and error handling are those of add.
     */
    public Decimal subtract(Decimal decimal)
    {
        if(decimal.approxEquals(ZERO))
            return new Decimal(mantissa, exponent);
        else
            return add(new Decimal(-decimal.mantissa, decimal.exponent));
    }

    public Decimal multiplyLong(long l)
    {
        return multiply(new Decimal(l, 0L));
    }

    /**
     * Zero and one are handled first; after those checks both mantissas are nonzero, so the
     * Long.MAX_VALUE divisions in the loop cannot divide by zero. The loop works on magnitudes and
     * restores the signs afterwards.
     */
    public Decimal multiply(Decimal decimal)
    {
        if(decimal.approxEquals(ZERO) || approxEquals(ZERO))
            return new Decimal(ZERO);
        if(decimal.approxEquals(ONE))
            return new Decimal(this);
        // The digits dropped below come off copies, so neither operand is changed.
        long mantissa = this.mantissa;
        long exponent = this.exponent;
        decimal = new Decimal(decimal);
        boolean negative = mantissa < 0L;
        if(negative)
            mantissa = -mantissa;
        boolean otherNegative = decimal.mantissa < 0L;
        if(otherNegative)
            decimal.mantissa = -decimal.mantissa;
        // Drop digits from the larger mantissa until the product fits into a long
        do
        {
            // While Long.MAX_VALUE divided by the smaller mantissa is below the larger one, the
            // larger one loses a digit and its exponent rises; when the two are equal, the else
            // branch shrinks this side.
            if(decimal.mantissa > mantissa)
            {
                if(0x7fffffffffffffffL / mantissa < decimal.mantissa)
                {
                    decimal.mantissa /= 10L;
                    decimal.exponent++;
                } else
                {
                    break;
                }
            } else
            if(0x7fffffffffffffffL / decimal.mantissa < mantissa)
            {
                mantissa /= 10L;
                exponent++;
            } else
            {
                break;
            }
        } while(true);
        if(negative)
            mantissa = -mantissa;
        if(otherNegative)
            decimal.mantissa = -decimal.mantissa;
        // Exponents add because (a·10^p)(b·10^q) = ab·10^(p+q).
        long exp = exponent + decimal.exponent;
        long product = mantissa * decimal.mantissa;
        return new Decimal(product, exp);
    }

    public Decimal divideLong(long l)
    {
        return divide(new Decimal(l, 0L));
    }

    /**
     * Long division: each pass adds the integer quotient digit and keeps the remainder, then
     * scales the remainder by 10 (lowering exp) before the next digit. Example: 1/4 gives digits
     * 0, 2 and 5 with remainder 0, so the result is 25e-2, which is 0.25.
     */
    public Decimal divide(Decimal decimal)
    {
        // approxEquals is used for this shortcut, so a divisor stored as 10e-1 also counts as one.
        if(decimal.approxEquals(ONE))
            return new Decimal(this);
        long exp = exponent;
        long divisorExp = decimal.exponent;
        long denominator = decimal.mantissa;
        // A zero divisor yields a copy of the error value; this check comes after the one
        // shortcut.
        if(denominator == 0L)
            return new Decimal(ERROR);
        long numerator = mantissa;
        if(numerator == 0L)
            return new Decimal(ZERO);
        long quotient = 0L;
        // Long division, one decimal digit per step
        do
        {
            long digit = numerator / denominator;
            quotient += digit;
            numerator %= denominator;
            if(numerator == 0L)
                break;
            // Division stops once the quotient passes Long.MAX_VALUE / 10, so the quotient *= 10
            // below still fits; repeating quotients such as 1/3 end here.
            if(Math.abs(quotient) > 922337203685477580L)
                break;
            // A remainder too large to multiply by 10 instead shrinks the divisor by one digit and
            // raises divisorExp, which keeps the result scale the same.
            if(Math.abs(numerator) > 922337203685477580L)
            {
                denominator /= 10L;
                divisorExp++;
            } else
            {
                numerator *= 10L;
                exp--;
            }
            quotient *= 10L;
        } while(true);
        Decimal result = new Decimal(quotient, exp - divisorExp);
        result.normalize();
        return result;
    }

    /**
     * Removes trailing zeros so that 1500e0 becomes 15e2; zero returns early because 0 % 10 is
     * always 0 and the loop would never end.
     */
    public void normalize()
    {
        if(mantissa == 0L)
            return;
        for(; mantissa % 10L == 0L; exponent++)
            mantissa /= 10L;

    }

    /**
     * Uses the same exponent alignment as add, so a digit truncated from the other operand can
     * make close values compare as not greater.
     */
    public boolean isGreaterThan(Decimal decimal)
    {
        long thisExp = exponent;
        long otherExp = decimal.exponent;
        long thisMant = mantissa;
        long otherMant = decimal.mantissa;
        do
        {
            if(thisExp == otherExp)
                break;
            if(thisExp > otherExp)
            {
                if(Math.abs(thisMant) < epsilon)
                {
                    thisMant *= 10L;
                    thisExp--;
                } else
                {
                    otherMant /= 10L;
                    otherExp++;
                }
            } else
            if(thisExp < otherExp)
                if(Math.abs(otherMant) < epsilon)
                {
                    otherMant *= 10L;
                    otherExp--;
                } else
                {
                    thisMant /= 10L;
                    thisExp++;
                }
        } while(true);
        return thisMant > otherMant;
    }

    /**
     * Mirrors isGreaterThan with the opposite comparison on the aligned mantissas.
     */
    public boolean isLessThan(Decimal decimal)
    {
        long thisExp = exponent;
        long otherExp = decimal.exponent;
        long thisMant = mantissa;
        long otherMant = decimal.mantissa;
        do
        {
            if(thisExp == otherExp)
                break;
            if(thisExp > otherExp)
            {
                if(Math.abs(thisMant) < epsilon)
                {
                    thisMant *= 10L;
                    thisExp--;
                } else
                {
                    otherMant /= 10L;
                    otherExp++;
                }
            } else
            if(thisExp < otherExp)
                if(Math.abs(otherMant) < epsilon)
                {
                    otherMant *= 10L;
                    otherExp--;
                } else
                {
                    thisMant /= 10L;
                    thisExp++;
                }
        } while(true);
        return thisMant < otherMant;
    }

    /**
     * Equal only after aligning exponents, and alignment may truncate. Example:
     * 100000000000000000e1 (at least epsilon) against 1000000000000000001e0 divides the second to
     * 100000000000000000e1, so the two report equal.
     */
    public boolean approxEquals(Decimal decimal)
    {
        long thisExp = exponent;
        long otherExp = decimal.exponent;
        long thisMant = mantissa;
        long otherMant = decimal.mantissa;
        if(thisMant == 0L && otherMant == 0L)
            return true;
        if(thisMant == otherMant && thisExp == otherExp)
            return true;
        // Exponents more than 20 apart are reported unequal without alignment.
        if(Math.abs(thisExp - otherExp) > 20L)
            return false;
        if((thisExp - otherExp) < -20L || (thisExp - otherExp) > 20L)
            return false;
        do
        {
            if(thisExp == otherExp)
                break;
            if(thisExp > otherExp)
            {
                if(Math.abs(thisMant) < epsilon)
                {
                    thisMant *= 10L;
                    thisExp--;
                } else
                {
                    otherMant /= 10L;
                    otherExp++;
                }
            } else
            if(thisExp < otherExp)
                if(Math.abs(otherMant) < epsilon)
                {
                    otherMant *= 10L;
                    otherExp--;
                } else
                {
                    thisMant /= 10L;
                    thisExp++;
                }
        } while(true);
        return thisMant == otherMant;
    }

    public Decimal negate()
    {
        return new Decimal(-mantissa, exponent);
    }

    /**
     * Arc tangent of the given value, in radians.
     */
    public static Decimal atan(Decimal decimal)
    {
        boolean negative = false;
        int steps = 0;
        boolean inverted = false;
        // Uses atan(-x) = -atan(x), so the rest of the method works on x >= 0.
        if(decimal.isLessThan(ZERO))
        {
            decimal = decimal.negate();
            negative = true;
        }
        // Uses atan(x) = pi/2 - atan(1/x), so reduction starts from a value in 0..1.
        if(decimal.isGreaterThan(ONE))
        {
            decimal = ONE.divide(decimal);
            inverted = true;
        }
        // Reduce the argument by pi/6 per step until it is small enough
        Decimal reciprocal;
        // Each pass applies atan(x) = pi/6 + atan((x√3 - 1)/(x + √3)); the body computes
        // reciprocal before the update expression uses it. Example: x = 1 becomes 0.2679, which is
        // still above pi/12 ≈ 0.2618, and then -0.2679, so steps = 2.
        for(; decimal.isGreaterThan(PI_TWELFTH); decimal = (decimal.multiply(SQRT3)).subtract(ONE).multiply(reciprocal))
        {
            steps++;
            Decimal sum = decimal.add(SQRT3);
            reciprocal = ONE.divide(sum);
        }

        Decimal squared = decimal.multiply(decimal);
        // Rational approximation on the reduced argument: x·(0.60310579 - 0.05160454·x² +
        // 0.55913709/(x² + 1.4087812)); it gives 0 at x = 0.
        decimal = (new Decimal(55913709L, -8)).divide(squared.add(new Decimal(14087812L, -7))).add(new Decimal(60310579L, -8)).subtract(squared.multiply(new Decimal(5160454L, -8))).multiply(decimal);
        // Adds back pi/6 for each reduction step; in the x = 1 example, about -0.2618 + 2·0.5236 ≈
        // 0.7854.
        for(; steps > 0; steps--)
            decimal = decimal.add(PI_SIXTH);

        // The inversion and the sign are undone in the reverse order they were applied.
        if(inverted)
            decimal = HALF_PI.subtract(decimal);
        if(negative)
            decimal = decimal.negate();
        return decimal;
    }

    /**
     * Angle in radians of the vector (x, y), in the range -pi..pi.
     */
    public static Decimal atan2(Decimal y, Decimal x)
    {
        // The origin has no direction, so 0 is returned.
        if(y.approxEquals(ZERO) && x.approxEquals(ZERO))
            return new Decimal(ZERO);
        // For x > 0, y/x already gives an angle in -pi/2..pi/2.
        if(x.isGreaterThan(ZERO))
            return atan(y.divide(x));
        if(x.isLessThan(ZERO))
        {
            // Left half, lower quadrant: y/x is positive, so the result is -(pi - atan(y/x)), in
            // -pi..-pi/2.
            if(y.isLessThan(ZERO))
            {
                Decimal ratio = y.divide(x);
                ratio = atan(ratio);
                return PI.subtract(ratio).negate();
            } else
            {
                // Left half with y >= 0: pi - atan(-y/x). Example: y = 1, x = -1 gives pi - pi/4 =
                // 3pi/4; y = 0 gives pi.
                Decimal ratio = y.divide(x).negate();
                ratio = atan(ratio);
                return PI.subtract(ratio);
            }
        }
        // On the vertical axis the result is ±pi/2, chosen by the sign of y.
        if(y.isLessThan(ZERO))
            return HALF_PI.negate();
        else
            return new Decimal(HALF_PI);
    }

}
