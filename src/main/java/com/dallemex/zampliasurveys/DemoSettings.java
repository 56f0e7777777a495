package com.dallemex.zampliasurveys;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import com.dallemex.zampliasdk.MockScenario;
import com.dallemex.zampliasdk.RewardCalculators;
import com.dallemex.zampliasdk.DallemexConfig;
import com.dallemex.zampliasdk.DallemexTheme;
import com.dallemex.zampliasdk.builder.Params;
import com.dallemex.zampliasdk.callback.Environment;

/**
 * Persistencia del demo y armado de la configuración del SDK. Todo lo que se muestra o edita en la
 * consola se guarda en SharedPreferences; aquí se construye el DallemexConfig y el Params que
 * espera el SDK.
 */
public final class DemoSettings {

    /**
     * These names are the stored keys, so renaming one loses the values already saved under it.
     */
    static final String PREFS = "dallemex_demo";
    static final String KEY_MEMBER_ID = "member_id";
    static final String KEY_BALANCE = "balance";
    static final String KEY_CURRENCY = "currency";
    static final String KEY_ENVIRONMENT = "environment";
    static final String KEY_SCENARIO = "scenario";
    static final String KEY_REWARD_PER_MINUTE = "reward_per_minute";
    static final String KEY_ACCENT = "accent";
    static final String KEY_MODE = "mode";
    static final String KEY_CORNERS = "corners";
    static final String KEY_PANEL_ID = "panel_id";
    static final String KEY_TITLE = "title";
    static final String KEY_SHOW_RESULT = "show_result";
    static final String KEY_CLOSE_AFTER = "close_after";
    static final String KEY_LOGGING = "logging";
    /** PanelId por defecto. */
    static final String DEFAULT_PANEL_ID = "panelId";
    /** Tasa del demo: 10 puntos por minuto encuestado. */
    static final int POINTS_PER_MINUTE = 10;

    private final Context context;
    private final SharedPreferences prefs;

    public DemoSettings(Context context) {
        // Uses the application context so a long-lived holder, such as the DemoCallbacks
        // singleton, never retains an Activity.
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    SharedPreferences prefs() {
        return prefs;
    }

    // ---------------------------------------------------------------------- Datos persistidos

    public String memberId() {
        // An empty string means no member id has been saved yet.
        return prefs.getString(KEY_MEMBER_ID, "");
    }

    public void setMemberId(String memberId) {
        prefs.edit().putString(KEY_MEMBER_ID, memberId).apply();
    }

    public long balance() {
        return prefs.getLong(KEY_BALANCE, 0L);
    }

    /**
     * Suma la recompensa al saldo del demo. Lo dispara el callback de completado.
     */
    public void addToBalance(int reward) {
        // Zero or negative rewards leave the balance unchanged. Example: a balance of 120 and a
        // reward of 30 stores 150.
        if (reward > 0) {
            prefs.edit().putLong(KEY_BALANCE, balance() + reward).apply();
        }
    }

    public String currencyName() {
        String custom = prefs.getString(KEY_CURRENCY, "");
        // Only the displayed name falls back to the resource string. sdkConfig() passes the stored
        // value, even when it is empty, to the theme.
        return custom.isEmpty() ? context.getString(R.string.currency_default) : custom;
    }

    public Environment environment() {
        // The null default separates "never saved" from a saved value. Only the former, or an
        // unknown name, falls back to the build default.
        String stored = prefs.getString(KEY_ENVIRONMENT, null);
        if (stored != null) {
            try {
                return Environment.valueOf(stored);
            } catch (IllegalArgumentException ignored) {
                // Valor obsoleto de otra versión → cae al default por compilación.
            }
        }
        return defaultEnvironment();
    }

    /**
     * Default por compilación: si la key de producción existe y difiere de la de test → PRODUCTION;
     * si hay key de test → TEST; sin keys → MOCK.
     */
    static Environment defaultEnvironment() {
        // Example: both keys equal and non-empty gives TEST, a production key alone gives
        // PRODUCTION, and no keys gives MOCK.
        if (!BuildConfig.DALLEMEX_API_KEY_PRODUCTION.isEmpty()
                && !BuildConfig.DALLEMEX_API_KEY_PRODUCTION.equals(BuildConfig.DALLEMEX_API_KEY)) {
            return Environment.PRODUCTION;
        }
        return BuildConfig.DALLEMEX_API_KEY.isEmpty() ? Environment.MOCK : Environment.TEST;
    }

    /**
     * ApiKey del entorno seleccionado: la de producción en PRODUCTION, la de test en los demás.
     */
    public String apiKey() {
        // MOCK and TEST both get the test key, which can be empty.
        return environment() == Environment.PRODUCTION
                ? BuildConfig.DALLEMEX_API_KEY_PRODUCTION : BuildConfig.DALLEMEX_API_KEY;
    }

    // ----------------------------------------------------------------------------- Armado SDK

    /** Construye el DallemexConfig (tema + opciones + escenario mock) a partir de las prefs. */
    public DallemexConfig sdkConfig() {
        DallemexTheme.Builder theme = new DallemexTheme.Builder()
                .setRewardCurrencyName(prefs.getString(KEY_CURRENCY, ""))
                .setScreenTitle(prefs.getString(KEY_TITLE, ""));

        // "brand" deja el color por defecto del SDK.
        String accent = prefs.getString(KEY_ACCENT, "brand");
        // Any value not listed, including "brand", leaves the SDK's accent color untouched.
        switch (accent) {
            case "purple":
                theme.setAccentColor(ContextCompat.getColor(context, R.color.demo_accent_purple));
                break;
            case "green":
                theme.setAccentColor(ContextCompat.getColor(context, R.color.demo_accent_green));
                break;
            case "amber":
                theme.setAccentColor(ContextCompat.getColor(context, R.color.demo_accent_amber));
                break;
            case "rose":
                theme.setAccentColor(ContextCompat.getColor(context, R.color.demo_accent_rose));
                break;
            default:
                break;
        }

        theme.setColorMode(enumOf(DallemexTheme.ColorMode.class, KEY_MODE, DallemexTheme.ColorMode.FOLLOW_SYSTEM));
        theme.setCornerStyle(enumOf(DallemexTheme.CornerStyle.class, KEY_CORNERS, DallemexTheme.CornerStyle.ROUNDED));

        // The environment is re-read from prefs on every build, so a saved change applies to the
        // next config.
        return new DallemexConfig.Builder(environment())
                .setTheme(theme.build())
                .setShowResultScreen(prefs.getBoolean(KEY_SHOW_RESULT, true))
                .setCloseAfterSurvey(prefs.getBoolean(KEY_CLOSE_AFTER, true))
                .setDebugLogging(prefs.getBoolean(KEY_LOGGING, false))
                .setMockScenario(enumOf(MockScenario.class, KEY_SCENARIO, MockScenario.SURVEYS))
                .setRewardCalculator(prefs.getBoolean(KEY_REWARD_PER_MINUTE, true)
                        ? RewardCalculators.perMinute(POINTS_PER_MINUTE)
                        : RewardCalculators.fromSurveyValue())
                .build();
    }

    /** Parámetros de cada query al abrir las encuestas. */
    public Params sdkParams() {
        // The member id is empty when none has been saved; callers are expected to store one
        // before launching.
        return new Params.Builder(apiKey())
                .setRespondentId(memberId())
                .setPanelId(prefs.getString(KEY_PANEL_ID, DEFAULT_PANEL_ID))
                .build();
    }

    /** Lee un enum guardado por su nombre; cae al fallback si el valor está obsoleto. */
    private <E extends Enum<E>> E enumOf(Class<E> type, String key, E fallback) {
        try {
            // A missing key resolves to the fallback's own name. A stored "" or an unknown name
            // throws, and that returns the fallback.
            return Enum.valueOf(type, prefs.getString(key, fallback.name()));
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }
}
