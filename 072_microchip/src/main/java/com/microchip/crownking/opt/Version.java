/*
 * Represents a version as a list of integers and orders versions element by element. Ranges are
 * pairs read as half-open intervals [first, second), where a null end means unbounded. Static
 * helpers format and check range lists, and instance methods test membership and find the range or
 * gap that holds a version. getInterval walks the list in order, so it expects the ascending,
 * non-overlapping layout that isGoodRangeList accepts.
 */
package com.microchip.crownking.opt;

import com.microchip.crownking.Pair;
import com.microchip.crownking.opt.util.StringJoiner;

import java.util.ArrayList;
import java.util.List;

public class Version {
    private List<Integer> elements = new ArrayList<>();

    public static interface Factory {
        Version create(String token);

        static public class Default implements Factory {
            public Version create(String token) {
                return new Version(token);
            }
        }
    }

    /**
     * Splits on runs of non-digits, so "1.10-rc2" gives [1, 10, 2]. A leading non-digit or an
     * empty string yields an empty first token, and Integer.parseInt then throws
     * NumberFormatException. It throws the same way for numbers beyond int range.
     */
    public Version(String token) {
        String[] tokens = token.split("\\D+");
        for(int n = 0; n < tokens.length; n++) {
            elements.add(Integer.parseInt(tokens[n]));
        }
    }

    public Version() {
        // empty
    }


    /**
     * The first differing element decides. If one list is a prefix of the other, the shorter is
     * smaller, so 1.2 sorts before 1.2.0 and the two are not equal.
     */
    public int compareTo(Version another) {
        for(int n = 0; n < this.elements.size() && n < another.elements.size(); n++) {
            if(this.elements.get(n) < another.elements.get(n)) {
                return -1;
            }
            if(this.elements.get(n) > another.elements.get(n)) {
                return 1;
            }
        }

        if(elements.size() < another.elements.size()) {
            return -1;
        }

        if(elements.size() > another.elements.size()) {
            return 1;
        }

        return 0;
    }


    public String toString() {
        List<String> parts = new ArrayList<>();
        for(Integer n : elements) {
            parts.add(n.toString());
        }
        return StringJoiner.join(parts, ".");
    }

    static public String formatVersionRange(Pair<Version, Version> range) {
        String a = "...";
        if (null != range.first) { a = range.first.toString(); }
        String b = "...";
        if (null != range.second) { b = range.second.toString(); }
        return String.format("[%s, %s)", a , b);
    }

    static public String formatVersionRangeList(List<Pair<Version, Version>> rangeList) {
        StringBuilder sb = new StringBuilder();
        for (Pair<Version, Version> range : rangeList) {
            if(sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(formatVersionRange(range));
        }
        return sb.toString();
    }

    /**
     * An open end always passes. Otherwise first must be strictly below second, so the empty range
     * [2, 2) fails.
     */
    static public boolean isGoodRange(Pair<Version, Version> range) {
        if (null == range.first || null == range.second) { return true ; }
        return range.first.compareTo(range.second) < 0;
    }

    /**
     * Besides each range being good, every range but the last needs an upper end and every range
     * but the first needs a lower end. Each upper end must be strictly below the next lower end,
     * so touching ranges [1, 2) and [2, 3) are rejected. An empty list passes.
     */
    static public boolean isGoodRangeList(List<Pair<Version, Version>> rangeList) {
        for (int n = 0; n < rangeList.size(); n++) {
            Pair<Version, Version> thisRange = rangeList.get(n);
            if (! isGoodRange(thisRange)) { return false; }

            if (n+1 < rangeList.size()) {
                if (null == thisRange.second) { return false; }

                Pair<Version, Version> nextRange = rangeList.get(n+1);
                if (null == nextRange.first) { return false; }

                if (0 <= thisRange.second.compareTo(nextRange.first)) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * The lower end is inclusive and the upper end exclusive: 1.0 is in [1.0, 2.0) but 2.0 is not.
     */
    public boolean isInRange(Pair<Version, Version> range) {
        if(null == range.first && null == range.second) { return true; }

        if (null == range.first) {
            return this.compareTo(range.second) < 0;
        } else if (null == range.second) {
            return this.compareTo(range.first) >= 0;
        } else {
            return this.compareTo(range.first) >= 0 && this.compareTo(range.second) < 0;
        }
    }


    /**
     * An empty list places no limit, so every version passes.
     */
    public boolean isInRangeList(List<Pair<Version, Version>> rangeList) {
        if (rangeList.isEmpty()) { return true; }

        for(Pair<Version, Version> range : rangeList) {
            if (isInRange(range)) { return true; }
        }
        return false;
    }


    // Returns the range, or the gap between ranges, that contains this version.
    public Pair<Version, Version> getInterval(List<Pair<Version, Version>> rangeList) {
        if(rangeList.isEmpty()) { return new Pair<Version, Version>(null, null); }

        Pair<Version, Version> firstRange = rangeList.get(0);
        if(null != firstRange.first && this.compareTo(firstRange.first) < 0) {
            return new Pair<Version, Version>(null, firstRange.first);
        }

        if(isInRange(firstRange)) {
            return new Pair<Version, Version>(firstRange);
        }

        // Checks the gap before each range, then the range itself. For [1, 2), [3, 4) the version
        // 2.5 misses the first range and is returned in the gap [2, 3).
        for(int i = 1; i < rangeList.size(); i++) {
            Pair<Version, Version> range = rangeList.get(i);

            Pair<Version, Version> previousGap = new Pair<Version, Version>(rangeList.get(i-1).second, range.first);

            if(isInRange(previousGap)) {
                return previousGap;
            }

            if(isInRange(range)) {
                return new Pair<Version, Version>(range);
            }
        }

        // A version at or above the last upper end gets the open-ended gap above it, and if that
        // end is null the result is (null, null). Otherwise nothing matched and null is returned.
        Pair<Version, Version> lastRange = rangeList.get(rangeList.size() - 1);
        if (null == lastRange.second || this.compareTo(lastRange.second) >= 0) {
            return new Pair<Version, Version>(lastRange.second, null);
        }

        return null;
    }

}
