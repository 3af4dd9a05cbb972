/*
 * Pairs a level name with a numeric score and orders levels by score alone, so two levels with
 * equal scores compare as equal.
 */
package cn.com.solbevel.util;

class SeverityLevel implements Comparable
{
    private String name;
    private Float score;

    public SeverityLevel(String name, Float score)
    {
        this.name = name;
        this.score = score;
    }

    public String getName()
    {
        return name;
    }

    public Float getScore()
    {
        return score;
    }

    public int compareScore(SeverityLevel that) { return score.compareTo(that.getScore()); }

    @Override
    public int compareTo(Object o)
    {
        return compareScore((SeverityLevel) o);
    }
}
