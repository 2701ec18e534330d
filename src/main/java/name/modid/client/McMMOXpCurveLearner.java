/*
 * Fits xp = multiplier * level^exponent + base to level-to-XP samples. fit first tries exponent 1,
 * then scans exponents from 0.1 to 5 in steps of 0.01, then refines the best one in six narrowing
 * passes. For each exponent, regress solves for multiplier and base by least squares, and scored
 * measures the errors. A curve is accepted only if no sample is off by more than 2 XP. simplify
 * then rounds the coefficients to the fewest decimals that still pass.
 */
package name.modid.client;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class McMMOXpCurveLearner {
    /**
     * Largest allowed absolute error, in XP, at any single sample.
     */
    private static final double MAX_SAMPLE_ERROR = 2.0;
    private static final double MIN_EXPONENT = 0.1;
    private static final double MAX_EXPONENT = 5.0;

    private McMMOXpCurveLearner() {}

    public static Optional<LearnedCurve> fit(Map<Integer, BigDecimal> samples) {
        // At least three entries are needed both before and after dropping negative levels, null
        // values and non-positive XP.
        if (samples == null || samples.size() < 3) {
            return Optional.empty();
        }

        List<Sample> points = new ArrayList<>();
        for (Map.Entry<Integer, BigDecimal> entry : samples.entrySet()) {
            if (entry.getKey() >= 0 && entry.getValue() != null && entry.getValue().signum() > 0) {
                points.add(new Sample(entry.getKey(), entry.getValue().doubleValue()));
            }
        }
        if (points.size() < 3) {
            return Optional.empty();
        }

        // A linear fit that already passes skips the exponent search.
        LearnedCurve linear = regress(points, 1.0);
        if (isAcceptable(linear, points)) {
            return Optional.of(simplify(linear, points));
        }

        // Coarse scan over the exponent range, then refine around the best exponent.
        LearnedCurve best = null;
        // The small tolerance keeps 5.0 in the scan even though repeated addition of 0.01 drifts.
        for (double exponent = MIN_EXPONENT; exponent <= MAX_EXPONENT + 1e-9; exponent += 0.01) {
            best = better(best, regress(points, exponent));
        }
        if (best == null) {
            return Optional.empty();
        }

        // Each pass scans plus or minus radius around the best exponent in steps of radius/10,
        // clamped to the allowed range, then narrows the radius to that step. Example: if 1.73 is
        // best, the first pass scans 1.72 to 1.74 in steps of 0.001; the last pass uses steps of
        // 1e-8.
        double radius = 0.01;
        for (int pass = 0; pass < 6; pass++) {
            double step = radius / 10.0;
            double start = Math.max(MIN_EXPONENT, best.exponent() - radius);
            double end = Math.min(MAX_EXPONENT, best.exponent() + radius);
            for (double exponent = start; exponent <= end + step * 0.5; exponent += step) {
                best = better(best, regress(points, exponent));
            }
            radius = step;
        }

        if (!isAcceptable(best, points)) {
            return Optional.empty();
        }
        return Optional.of(simplify(best, points));
    }

    // Least-squares fit of xp = multiplier * level^exponent + base for a fixed exponent.
    private static LearnedCurve regress(List<Sample> points, double exponent) {
        // Normal-equation sums for a straight line in power = level^exponent.
        double sumPower = 0.0;
        double sumXp = 0.0;
        double sumPowerSquared = 0.0;
        double sumPowerXp = 0.0;
        for (Sample point : points) {
            double power = Math.pow(point.level(), exponent);
            sumPower += power;
            sumXp += point.xp();
            sumPowerSquared += power * power;
            sumPowerXp += power * point.xp();
        }

        double count = points.size();
        double denominator = count * sumPowerSquared - sumPower * sumPower;
        // A near-zero denominator means the powers barely vary, so there is no unique fit.
        if (!Double.isFinite(denominator) || Math.abs(denominator) < 1e-12) {
            return null;
        }

        // Example with exponent 1 and points (1,10), (2,20), (3,30): the denominator is 3*14 - 36
        // = 6, the multiplier is (420 - 360) / 6 = 10, and the base is 0.
        double multiplier = (count * sumPowerXp - sumPower * sumXp) / denominator;
        double base = (sumXp - multiplier * sumPower) / count;
        // Curves with a non-positive multiplier or a negative base are rejected, as are non-finite
        // results.
        if (!Double.isFinite(multiplier) || !Double.isFinite(base) || multiplier <= 0.0 || base < 0.0) {
            return null;
        }

        return scored(multiplier, exponent, base, points);
    }

    // Picks the acceptable curve with the fewest total decimal places in its coefficients.
    private static LearnedCurve simplify(LearnedCurve curve, List<Sample> points) {
        LearnedCurve best = curve;
        int bestComplexity = Integer.MAX_VALUE;
        for (int multiplierScale = 0; multiplierScale <= 6; multiplierScale++) {
            double multiplier = round(curve.multiplier(), multiplierScale);
            if (multiplier <= 0.0) continue;
            for (int exponentScale = 0; exponentScale <= 6; exponentScale++) {
                double exponent = round(curve.exponent(), exponentScale);
                if (exponent <= 0.0) continue;
                for (int baseScale = 0; baseScale <= 6; baseScale++) {
                    double base = round(curve.base(), baseScale);
                    if (base < 0.0) continue;

                    LearnedCurve candidate = scored(multiplier, exponent, base, points);
                    if (!isAcceptable(candidate, points)) continue;

                    int complexity = multiplierScale + exponentScale + baseScale;
                    if (complexity < bestComplexity
                            || (complexity == bestComplexity && candidate.squaredError() < best.squaredError())) {
                        best = candidate;
                        bestComplexity = complexity;
                    }
                }
            }
        }
        return best;
    }

    private static LearnedCurve scored(double multiplier, double exponent, double base, List<Sample> points) {
        double squaredError = 0.0;
        double maxError = 0.0;
        for (Sample point : points) {
            double predicted = multiplier * Math.pow(point.level(), exponent) + base;
            double error = Math.abs(predicted - point.xp());
            squaredError += error * error;
            maxError = Math.max(maxError, error);
        }
        return new LearnedCurve(multiplier, exponent, base, squaredError, maxError);
    }

    private static boolean isAcceptable(LearnedCurve curve, List<Sample> points) {
        return curve != null
                && Double.isFinite(curve.squaredError())
                && curve.maxError() <= MAX_SAMPLE_ERROR
                && points.size() >= 3;
    }

    /**
     * On equal squared error the current curve is kept, so the earlier exponent wins.
     */
    private static LearnedCurve better(LearnedCurve current, LearnedCurve candidate) {
        if (candidate == null) return current;
        return current == null || candidate.squaredError() < current.squaredError() ? candidate : current;
    }

    private static double round(double value, int scale) {
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    private static String number(double value) {
        // Example: 10.0 becomes "10" and 2.50 becomes "2.5", with no exponent notation.
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    @Environment(EnvType.CLIENT)
    private record Sample(int level, double xp) {}

    @Environment(EnvType.CLIENT)
    public record LearnedCurve(double multiplier, double exponent, double base, double squaredError, double maxError) {
        public String formula() {
            // Example: multiplier 10, exponent 1 and base 0 give "sum(10 * level ^ 1 + 0)".
            return "sum(" + number(multiplier) + " * level ^ " + number(exponent)
                    + " + " + number(base) + ")";
        }

        public long xpAtLevel(int level) {
            // The small offset before flooring keeps results like 29.9999999999 from dropping to
            // 29 when they should be 30.
            return (long) Math.floor(multiplier * Math.pow(level, exponent) + base + 1e-9);
        }
    }
}
