/*
 * Feeds a RecyclerView grid with a header row at position 0, followed by the surveys, where survey
 * index is always position minus one. setSurveys derives every piece of shared state from the
 * incoming list: the unique top-reward survey (moved to the front and drawn with the featured
 * layout), the best-value survey, and the header's highest reward and equality flag. It then
 * notifies a full change. Both holder classes read that adapter state at bind time, so setSurveys
 * must run before the rows carry meaningful data.
 */
package com.dallemex.zampliasdk.internal.ui;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.dallemex.zampliasdk.R;
import com.dallemex.zampliasdk.internal.model.Survey;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The survey grid.
 *
 * <p>A header and the optional featured card are part of the scroll content, followed by the
 * surveys.
 */
public final class SurveyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header is only ever position 0, and featured is only ever position 1, and only when a
     * top-reward survey exists; every other row is a plain survey.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_FEATURED = 1;
    public static final int TYPE_SURVEY = 2;

    /** At or under this many minutes the badge says Quick. */
    static final int QUICK_MINUTES = 5;

    /** Sentinel: no survey earns the badge. */
    static final long NONE = Long.MIN_VALUE;

    /**
     * Invoked from a card's click listener with the survey that card was last bound to.
     */
    public interface Listener {
        void onSurveyChosen(Survey survey);
    }

    private final DallemexStyler styler;
    private final String currency;
    private final Listener listener;
    private final List<Survey> surveys = new ArrayList<>();
    /**
     * Integer formatter for the default locale, so reward amounts get locale grouping separators.
     */
    private final NumberFormat numberFormat = NumberFormat.getIntegerInstance();

    /**
     * Recomputed on every setSurveys call; NONE and -1 mean no badge and no known reward
     * respectively.
     */
    private long bestValueSurveyId = NONE;
    private int highestReward = -1;
    private boolean allRewardsEqual;
    private boolean hasFeatured;

    public SurveyAdapter(DallemexStyler styler, String currency, Listener listener) {
        this.styler = styler;
        this.currency = currency;
        this.listener = listener;
    }

    /** Shows the surveys in the given order, with the featured survey moved to the front. */
    public void setSurveys(List<Survey> sorted) {
        surveys.clear();
        // Badges are derived from the data as received, before anything is reordered.
        long topRewardId = findTopReward(sorted);
        // True only when findTopReward found a single, strictly highest, positive reward, which
        // keeps getItemViewType consistent with the list order built below.
        hasFeatured = topRewardId != NONE;

        // Move the featured card to the front; everything else keeps its order.
        for (Survey survey : sorted) {
            // For example, rewards a=50, b=120, c=80 give topRewardId b and the order b, a, c,
            // putting b at adapter position 1.
            if (survey.getSurveyId() == topRewardId) {
                surveys.add(0, survey);
            } else {
                surveys.add(survey);
            }
        }

        // The featured id is passed in so one survey cannot wear both Top reward and Best value.
        bestValueSurveyId = findBestValue(sorted, topRewardId);

        // For an empty list highestReward stays -1 and lowestReward stays at MAX_VALUE, so the
        // header headline is hidden.
        highestReward = -1;
        int lowestReward = Integer.MAX_VALUE;
        for (Survey survey : sorted) {
            highestReward = Math.max(highestReward, survey.getRewardPoints());
            lowestReward = Math.min(lowestReward, survey.getRewardPoints());
        }
        // A single survey never counts as all-equal because of the size check, even though its
        // highest and lowest reward match.
        allRewardsEqual = sorted.size() > 1 && highestReward == lowestReward;
        // A full refresh is used because moving the featured survey and adding or removing the
        // header shifts every position.
        notifyDataSetChanged();
    }

    /**
     * The one survey that should wear "Top reward", or {@link #NONE} when there are fewer than
     * two surveys, no positive reward, or a tie for the highest reward.
     */
    static long findTopReward(List<Survey> surveys) {
        // Empty and single-survey lists never get the badge.
        if (surveys.size() < 2) {
            return NONE;
        }
        int best = -1;
        long bestId = NONE;
        boolean tied = false;
        for (Survey survey : surveys) {
            int reward = survey.getRewardPoints();
            // A strictly larger reward clears an earlier tie, so rewards 100, 100, 150 return the
            // 150 survey, while 150, 100, 150 leave the tie set and return NONE.
            if (reward > best) {
                best = reward;
                bestId = survey.getSurveyId();
                tied = false;
            } else if (reward == best) {
                tied = true;
            }
        }
        // When every reward is zero or negative, best stays at or below zero and the result is
        // NONE.
        return (best <= 0 || tied) ? NONE : bestId;
    }

    /**
     * The survey with the best points per minute, or {@link #NONE} when there are fewer than two
     * surveys, a tie, or the best one is the featured survey.
     */
    static long findBestValue(List<Survey> surveys, long featuredId) {
        if (surveys.size() < 2) {
            return NONE;
        }
        double best = -1;
        long bestId = NONE;
        boolean tied = false;
        for (Survey survey : surveys) {
            // Surveys with no positive reward or no positive duration are skipped, which also
            // avoids dividing by zero minutes.
            if (survey.getRewardPoints() <= 0 || survey.getMinutes() <= 0) {
                continue;
            }
            double value = (double) survey.getRewardPoints() / survey.getMinutes();
            // The 1e-9 tolerance treats near-equal ratios as a tie; 100 points in 10 minutes and
            // 50 in 5 both give 10.0, so the result is NONE.
            if (value > best + 1e-9) {
                best = value;
                bestId = survey.getSurveyId();
                tied = false;
            } else if (Math.abs(value - best) <= 1e-9) {
                tied = true;
            }
        }
        // If the best ratio belongs to the featured survey, no other survey gets the badge; there
        // is no fallback to the runner-up.
        return (best <= 0 || tied || bestId == featuredId) ? NONE : bestId;
    }

    /**
     * True for the header and the featured card and false for ordinary survey tiles.
     */
    public boolean isFullWidth(int position) {
        return getItemViewType(position) != TYPE_SURVEY;
    }

    @Override public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        return (position == 1 && hasFeatured) ? TYPE_FEATURED : TYPE_SURVEY;
    }

    @Override public int getItemCount() {
        // An empty list produces no rows at all, so the header disappears along with the surveys.
        return surveys.isEmpty() ? 0 : surveys.size() + 1;
    }

    @NonNull @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                                         int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(
                    inflater.inflate(R.layout.dallemex_item_header, parent, false));
        }
        // Featured and ordinary rows share SurveyHolder and differ only in the inflated layout.
        int layout = viewType == TYPE_FEATURED
                ? R.layout.dallemex_item_featured : R.layout.dallemex_item_survey;
        return new SurveyHolder(inflater.inflate(layout, parent, false));
    }

    @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any holder that is not a header is a SurveyHolder, which is bound to the survey at
        // position minus one.
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).bind();
        } else {
            ((SurveyHolder) holder).bind(surveys.get(position - 1),
                    getItemViewType(position) == TYPE_FEATURED);
        }
    }

    // ------------------------------------------------------------------

    private final class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView label;
        final TextView title;
        final TextView subtitle;

        HeaderHolder(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.dallemex_header_label);
            title = itemView.findViewById(R.id.dallemex_header_title);
            subtitle = itemView.findViewById(R.id.dallemex_header_subtitle);
        }

        void bind() {
            Resources res = itemView.getResources();
            // Count uses the plural resource, so the quantity also picks the grammatical form.
            label.setText(res.getString(R.string.dallemex_list_label) + " · "
                    + res.getQuantityString(R.plurals.dallemex_list_count,
                    surveys.size(), surveys.size()));
            // The headline appears only when at least one reward is positive; the "same" string is
            // chosen when every survey pays the same amount.
            if (highestReward > 0) {
                title.setText(res.getString(
                        allRewardsEqual ? R.string.dallemex_list_headline_same : R.string.dallemex_list_headline,
                        numberFormat.format(highestReward), currency));
                title.setVisibility(View.VISIBLE);
            } else {
                title.setVisibility(View.GONE);
            }
            subtitle.setText(res.getString(R.string.dallemex_list_subtitle, currency));
        }
    }

    private final class SurveyHolder extends RecyclerView.ViewHolder {
        final View card;
        final ImageView clock;
        final TextView reward;
        final TextView currencyLabel;
        final TextView badge;
        final TextView name;
        final TextView minutes;

        SurveyHolder(@NonNull View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.dallemex_card);
            reward = itemView.findViewById(R.id.dallemex_reward);
            currencyLabel = itemView.findViewById(R.id.dallemex_currency);
            badge = itemView.findViewById(R.id.dallemex_badge);
            name = itemView.findViewById(R.id.dallemex_name);
            minutes = itemView.findViewById(R.id.dallemex_minutes);
            clock = itemView.findViewById(R.id.dallemex_clock);
            // The start control may be a MaterialButton or an ImageView depending on the layout,
            // and it is styled to match; any other view type is left unstyled.
            View start = itemView.findViewById(R.id.dallemex_start);

            // Text and icons on the tile use the palette's on-tile colour.
            int onTile = styler.palette().onTile;
            card.setBackground(styler.tileBackground());
            // Clip the card's content to its outline.
            card.setClipToOutline(true);
            reward.setTextColor(onTile);
            currencyLabel.setTextColor(onTile);
            name.setTextColor(onTile);
            minutes.setTextColor(onTile);
            clock.setColorFilter(onTile);
            styler.tileChip(badge);
            if (start instanceof MaterialButton) {
                styler.tileButton((MaterialButton) start);
            } else if (start instanceof ImageView) {
                styler.tileAction((ImageView) start);
            }
        }

        void bind(Survey survey, boolean featured) {
            Resources res = itemView.getResources();
            int rewardPoints = survey.getRewardPoints();
            // Negative points mean unknown and show a placeholder; zero is still a known reward
            // and shows as "0".
            boolean hasReward = rewardPoints >= 0;

            String amount = hasReward
                    ? numberFormat.format(rewardPoints)
                    : res.getString(R.string.dallemex_reward_unknown);
            reward.setText(amount);

            currencyLabel.setText(currency);
            // INVISIBLE rather than GONE keeps the reward line the same width whether or not the
            // currency is shown.
            currencyLabel.setVisibility(hasReward ? View.VISIBLE : View.INVISIBLE);

            String surveyTitle = SurveyTitles.titleFor(res, survey);
            name.setText(surveyTitle);

            // Zero or negative minutes count as unknown, which blanks the text and hides the clock
            // icon.
            boolean hasMinutes = survey.getMinutes() > 0;
            minutes.setText(hasMinutes ? res.getQuantityString(
                    R.plurals.dallemex_minutes, survey.getMinutes(), survey.getMinutes()) : "");
            // Keep the row aligned when one card has no minutes.
            clock.setVisibility(hasMinutes ? View.VISIBLE : View.INVISIBLE);

            // Badge priority is Top reward, then Best value, then Quick, and at most one is shown.
            int badgeRes = 0;
            if (featured) {
                badgeRes = R.string.dallemex_badge_top_reward;
            } else if (survey.getSurveyId() == bestValueSurveyId) {
                badgeRes = R.string.dallemex_badge_best_value;
            } else if (hasMinutes && survey.getMinutes() <= QUICK_MINUTES) {
                badgeRes = R.string.dallemex_badge_quick;
            }
            if (badgeRes != 0) {
                badge.setText(badgeRes);
                badge.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE, not GONE, so every card keeps the same height.
                badge.setVisibility(View.INVISIBLE);
            }

            // Spoken plural variant used only in the content description, left empty when minutes
            // are unknown.
            String spokenMinutes = hasMinutes ? res.getQuantityString(
                    R.plurals.dallemex_minutes_spoken, survey.getMinutes(), survey.getMinutes()) : "";
            String description = hasReward
                    ? res.getString(R.string.dallemex_card_description,
                            amount, currency, spokenMinutes, surveyTitle)
                    : res.getString(R.string.dallemex_card_description_no_reward, spokenMinutes, surveyTitle);
            // The badge is spoken before the description.
            card.setContentDescription(badgeRes != 0
                    ? res.getString(badgeRes) + ". " + description : description);

            // The listener is reassigned on every bind, so a recycled holder reports its current
            // survey rather than a stale one.
            card.setOnClickListener(v -> listener.onSurveyChosen(survey));

        }
    }
}
