/*
 * Keeps a running count, sum, minimum and maximum of long samples for a named statistic, and
 * prints them with an integer average.
 */
package com.rs.jdbc.dv;

class DvLongStat extends DvAbstractStat
{
    
    protected long last;
    /**
     * min and max start at opposite extremes, so the first saved value replaces both.
     */
    protected long min = Long.MAX_VALUE;
    protected long max = Long.MIN_VALUE;
    protected long samples;
    protected long total;
    
    DvLongStat(String name)
    {
        super (name);
    }
    
    long getLast()
    {
        return this.last;
    }

    long getSamples()
    {
        return this.samples;
    }

    /**
     * Records only the other statistic's last value; its own count, minimum, maximum and total are
     * not merged in.
     */
    void save (final DvLongStat stats)
    {
        this.save (stats.getLast());
    }

    void save (final long value)
    {
        
        this.total += value;

        this.samples++;

        this.min = Math.min(this.min, value);
        this.max = Math.max(this.max, value);
        
    }

    @Override
    public String toString ()
    {
        // With no samples, min and max still hold their sentinels and the average would divide by
        // zero, so only the count is printed. Otherwise the average uses integer division, so a
        // total of 10 over 3 samples prints 3.
        return this.samples == 0L ?
                String.format ("%s: samples=%,d",
                               super.getName(),
                               this.samples) :
                String.format ("%s: samples=%,d, min=%,d, max=%,d, average=%,d",
                               super.getName(),
                               this.samples,
                               this.min,
                               this.max,
                               this.total / this.samples);
    }

}
