package com.dallemex.zampliasdk.internal.ui;

import android.content.res.Resources;

import com.dallemex.zampliasdk.R;
import com.dallemex.zampliasdk.internal.model.Survey;

/**
 * Resolves the title a hosted survey is shown under. Without a display name, the SDK generates
 * one: always the same for a given offer, sized to the survey's length, and drawn from a pool of
 * names.
 */
public final class SurveyTitles {

    static final int QUICK_MAX_MINUTES = 5;
    static final int SHORT_MAX_MINUTES = 10;
    static final int STANDARD_MAX_MINUTES = 20;
    private static final int REFERENCE_LENGTH = 4;

    private SurveyTitles() {
    }

    /** The title to show for {@code survey}: the partner's own, when there is one. */
    public static String titleFor(Resources resources, Survey survey) {
        String displayName = survey.getDisplayName();
        // An empty display name, not null, is what triggers a generated title.
        if (!displayName.isEmpty()) {
            return displayName;
        }
        String[] options = resources.getStringArray(titlesFor(survey.getMinutes()));
        if (options.length == 0) {
            // An empty translation must not become a blank row.
            return resources.getString(R.string.dallemex_title_survey);
        }
        // The index depends only on the id, so an offer keeps the same theme. For example, id 23
        // with 5 options gives index 3, and id -7 also gives 3.
        String theme = options[indexFor(survey.getSurveyId(), options.length)];
        return resources.getString(R.string.dallemex_generated_title, theme, reference(survey));
    }

    /** The pool matching {@code minutes}; anything not positive is "any length". */
    static int titlesFor(int minutes) {
        // 1–5 minutes is quick, 6–10 short, 11–20 standard and 21 or more long.
        if (minutes <= 0) {
            return R.array.dallemex_titles_any;
        }
        if (minutes <= QUICK_MAX_MINUTES) {
            return R.array.dallemex_titles_quick;
        }
        if (minutes <= SHORT_MAX_MINUTES) {
            return R.array.dallemex_titles_short;
        }
        if (minutes <= STANDARD_MAX_MINUTES) {
            return R.array.dallemex_titles_standard;
        }
        return R.array.dallemex_titles_long;
    }

    /** {@code surveyId} mod the pool size, kept non-negative. */
    static int indexFor(long surveyId, int optionCount) {
        // floorMod keeps negative ids in range. optionCount must be positive; titleFor checks this
        // first.
        return (int) Math.floorMod(surveyId, (long) optionCount);
    }

    /**
     * The last four characters of the survey's name, falling back to the absolute survey id when
     * the name is blank.
     */
    static String reference(Survey survey) {
        String source = survey.getName().trim();
        if (source.isEmpty()) {
            // Math.abs(Long.MIN_VALUE) stays negative, but only the last four characters are kept,
            // so no sign shows.
            source = String.valueOf(Math.abs(survey.getSurveyId()));
        }
        // For example, "Panel8842x" gives "842x", and a name of four characters or fewer is
        // returned whole.
        return source.length() <= REFERENCE_LENGTH
                ? source
                : source.substring(source.length() - REFERENCE_LENGTH);
    }
}
