/*
 * Shows a login form and, once login succeeds, replaces it with a menu of buttons built in code,
 * one per intranet screen. The accederButton handler builds a Login from the typed user and
 * password and executes it. It then waits in 500 ms steps while isRunning() is true, and only
 * afterwards reads isLogin() and getMessage(). titulos and pantallas are parallel arrays: the
 * button made from titulos[i] starts pantallas[i].
 */
package es.syvorix.intranet;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import es.syvorix.intranet.http.Login;

/**
 * Pantalla de inicio: hace el login con usuario y contraseña y después muestra un menú con un
 * botón para cada pantalla de la intranet.
 */
public class MainActivity extends AppCompatActivity {

    EditText usuarioEditText, passwordEditText;
    Button accederButton;
    LinearLayout menuLinearLayout;

    // Cada título del menú abre la pantalla de la misma posición
    String[] titulos = {"Nóminas", "Notificaciones", "Vacaciones", "Perfil de usuario",
            "Documentación y manuales", "Procedimientos y políticas", "Plantillas", "Compliance"};
    /**
     * Must match titulos in order and be at least as long, because the loop in onCreate indexes
     * both arrays by i up to titulos.length. A shorter array throws
     * ArrayIndexOutOfBoundsException, and a reordered one opens the wrong screen.
     */
    Class<?>[] pantallas = {NominasActivity.class, NotificacionesActivity.class, VacacionesActivity.class,
            PerfilUsuarioActivity.class, DocumentacionActivity.class, ProcedimientosActivity.class,
            PlantillasActivity.class, ComplianceActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setTitle("Intranet");

        usuarioEditText = findViewById(R.id.usuarioEditText);
        passwordEditText = findViewById(R.id.passwordEditText);
        menuLinearLayout = findViewById(R.id.menuLinear);

        // Los botones del menú se crean en código, uno por pantalla
        for (int i = 0; i < titulos.length; i++) {
            // The class is copied into a final local so that each anonymous listener captures its
            // own screen and not the loop counter.
            final Class<?> pantalla = pantallas[i];
            Button boton = new Button(this);
            boton.setText(titulos[i]);
            boton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, pantalla));
                }
            });
            menuLinearLayout.addView(boton);
        }

        accederButton = findViewById(R.id.accederButton);
        accederButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text fields are read at click time, so the login uses what is typed when the
                // button is pressed, with this activity passed as the third argument.
                Login login = new Login(usuarioEditText.getText().toString(), passwordEditText.getText().toString(), MainActivity.this);
                login.execute();
                try {
                    // Se espera a que termine el login, comprobando cada 500 ms
                    while (login.isRunning()) {
                        // Inside the anonymous listener, this is the listener object, so wait()
                        // runs on the monitor that the synchronized block holds; without the block
                        // wait() throws IllegalMonitorStateException.
                        synchronized (this) {
                            wait(500);
                        }
                    }
                } catch (Exception e) {
                    // An exception during the wait only gets logged, and the result check below
                    // still runs.
                    Log.println(Log.ERROR, "MainActivity", "ERROR: " + e.toString());
                    e.printStackTrace();
                }

                // On success the form is hidden and the menu is shown. On failure the server
                // message goes into a Snackbar anchored to the pressed button, and the form stays.
                if (login.isLogin()) {
                    usuarioEditText.setVisibility(View.GONE);
                    passwordEditText.setVisibility(View.GONE);
                    accederButton.setVisibility(View.GONE);
                    menuLinearLayout.setVisibility(View.VISIBLE);
                } else {
                    Snackbar.make(view, login.getMessage(), Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }
}
