package com.dallemex.zampliasurveys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dallemex.zampliasdk.callback.Environment;

import java.text.NumberFormat;

/**
 * Consola de estudios: pantalla principal con el memberId autocompletado (persistido), el saldo
 * simulado (se muestra solo si hubo recompensas) y el botón → "Mostrar surveys". Al volver de una
 * encuesta (onResume) renderiza el saldo y muestra un Snackbar con la recompensa ganada.
 * Header edge-to-edge; el contenido lleva padding lateral e inferior.
 */
public class MainActivity extends AppCompatActivity implements DemoCallbacks.Listener {

    private DemoSettings settings;

    private TextInputLayout layoutMemberId;
    private TextInputEditText edMemberId;
    private View balanceCard;
    private TextView tvBalance;
    private TextView tvMode;

    /** Recompensa del último completado, para mostrarla al volver de la encuesta. -1 = ninguna. */
    private int pendingReward = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        applyWindowInsets();

        settings = new DemoSettings(this);

        layoutMemberId = findViewById(R.id.layoutMemberId);
        edMemberId = findViewById(R.id.edMemberId);
        balanceCard = findViewById(R.id.balanceCard);
        tvBalance = findViewById(R.id.tvBalance);
        tvMode = findViewById(R.id.tvMode);

        // Fills the field only on first creation; on recreation the field restores what was typed.
        if (savedInstanceState == null) {
            // Autocompleta el último ID usado.
            edMemberId.setText(settings.memberId());
        }

        // The keyboard's Go action runs the same path as the button, including validation.
        edMemberId.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO) {
                showSurveys();
                return true;
            }
            return false;
        });

        findViewById(R.id.btnShowSurveys).setOnClickListener(v -> showSurveys());
        findViewById(R.id.btnDeveloper).setOnClickListener(v ->
                startActivity(new Intent(this, DeveloperActivity.class)));

        // Footer con la versión de la app.
        ((TextView) findViewById(R.id.tvFooter)).setText(getString(R.string.home_footer, BuildConfig.VERSION_NAME));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Unregistered only in onDestroy, so a completion that arrives while the survey covers
        // this screen is still recorded.
        DemoCallbacks.get(this).setListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        render();
        // La pantalla abre enfocada en el contenedor (no en el campo, ni en el botón).
        findViewById(R.id.content).requestFocus();

        // Al volver de una encuesta completada: muestra lo ganado.
        if (pendingReward >= 0) {
            int reward = pendingReward;
            pendingReward = -1;
            render();
            // A reward of 0 shows the plain completed message. Example: 1500 is formatted as
            // "1,500" in a US locale.
            String msg = reward > 0
                    ? getString(R.string.home_earned, NumberFormat.getIntegerInstance().format(reward), settings.currencyName())
                    : getString(R.string.home_completed);
            Snackbar.make(findViewById(R.id.scroll), msg, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        DemoCallbacks.get(this).removeListener(this);
        super.onDestroy();
    }

    private void showSurveys() {
        // Trimmed, so an id made only of spaces counts as empty and is rejected.
        String memberId = edMemberId.getText() == null ? "" : edMemberId.getText().toString().trim();
        if (memberId.isEmpty()) {
            layoutMemberId.setError(getString(R.string.home_error_member_id));
            edMemberId.requestFocus();
            return;
        }
        layoutMemberId.setError(null);
        // Saved before launching so the same id prefills the field next time and is read by
        // sdkParams().
        settings.setMemberId(memberId);
        SurveyLauncher.showSurveys(this);
    }

    /** Pinta saldo (solo si >0) y el chip de modo. */
    private void render() {
        long balance = settings.balance();
        // The card stays hidden while the balance is 0.
        balanceCard.setVisibility(balance > 0 ? View.VISIBLE : View.GONE);
        tvBalance.setText(getString(R.string.home_balance_value,
                NumberFormat.getIntegerInstance().format(balance), settings.currencyName()));

        // Producción no se señala. Mock/Test se identifican.
        Environment environment = settings.environment();
        if (environment == Environment.PRODUCTION) {
            tvMode.setVisibility(View.GONE);
        } else {
            tvMode.setText(environment == Environment.MOCK ? R.string.home_mode_mock : R.string.home_mode_test);
            tvMode.setVisibility(View.VISIBLE);
        }
    }

    /** Edge-to-edge: padding top en el visual del header, padding inferior en el contenido (gestos). */
    private void applyWindowInsets() {
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        // Iconos claros en la status bar (sobre el header).
        WindowInsetsControllerCompat bars = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        bars.setAppearanceLightStatusBars(false);

        View hero = findViewById(R.id.hero);
        View scroll = findViewById(R.id.scroll);
        // Captured once, outside the listener, so repeated inset passes add to the base padding
        // instead of stacking.
        int heroTopPadding = hero.getPaddingTop();
        ViewCompat.setOnApplyWindowInsetsListener(scroll, (view, insets) -> {
            Insets safe = insets.getInsets(WindowInsetsCompat.Type.systemBars()
                    | WindowInsetsCompat.Type.displayCutout() | WindowInsetsCompat.Type.ime());
            hero.setPadding(hero.getPaddingLeft(), safe.top + heroTopPadding,
                    hero.getPaddingRight(), hero.getPaddingBottom());
            // Top padding is 0 because the hero already absorbs the status bar inset.
            view.setPadding(safe.left, 0, safe.right, safe.bottom);
            return WindowInsetsCompat.CONSUMED;
        });
    }

    // ------------------------------------------------------------------------- Callbacks

    @Override
    public void onSurveyCompleted(int reward) {
        // Llega antes de onResume(); solo recordamos el monto para mostrarlo al renderizar en onResume.
        pendingReward = Math.max(0, reward);
    }

    @Override
    public void onLogChanged() {
        // La Home no muestra la bitácora (vive en Developer settings).
    }

}
