/*
 * Chains appends onto one StringBuilder seeded by create; each call returns the same builder, and
 * toString gives the joined text.
 */
package us.zoom.proguard;

public final class LogMessageBuilder {
    private final StringBuilder builder;

    private LogMessageBuilder(String start) {
        builder = new StringBuilder(start);
    }

    public static LogMessageBuilder create(String start) {
        return new LogMessageBuilder(start);
    }

    public LogMessageBuilder append(long value) {
        builder.append(value);
        return this;
    }

    public LogMessageBuilder append(String value) {
        builder.append(value);
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }

    /**
     * A null object appends the text "null".
     */
    public LogMessageBuilder append(Object value) {
        builder.append(value);
        return this;
    }
}
