package com.solroria.widget.repetition;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RepetitionFactory {
    private static final Pattern PATTERN = Pattern.compile("\\s*([0-9]+)\\s+(day|week|month|year)s?\\s*", Pattern.CASE_INSENSITIVE); //NON-NLS

    private RepetitionFactory() {
    }

    /**
     * Reads a repetition in the form Repetition.serialize writes, e.g. "1 day" or "3 months".
     *
     * @return the repetition, or null for null or text in another form
     */
    public static Repetition create(final String serialized) {
        final Matcher matcher = serialized == null ? null : PATTERN.matcher(serialized);
        if (matcher == null || !matcher.matches()) {
            return null;
        }
        return new Repetition(Long.parseLong(matcher.group(1)), Arrays.asList(Repetition.UNITS).indexOf(matcher.group(2).toLowerCase()));
    }
}
