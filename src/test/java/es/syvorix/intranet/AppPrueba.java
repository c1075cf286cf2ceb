package es.syvorix.intranet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Lo que hace un usuario en las pruebas: entrar desde la pantalla de inicio, abrir una pantalla
 * del menú y leer lo que se le muestra. El servidor de pruebas lo arranca Maven.
 */
final class AppPrueba {

    static MainActivity entrar(String usuario, String password) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.usuarioEditText.setText(usuario);
        main.passwordEditText.setText(password);
        main.accederButton.performClick();
        return main;
    }

    /** Pulsa el botón del menú con ese título y abre la pantalla que pide. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T abrir(MainActivity main, String titulo) throws Exception {
        for (int i = 0; i < main.menuLinearLayout.getChildCount(); i++) {
            Button boton = (Button) main.menuLinearLayout.getChildAt(i);
            if (boton.getText().toString().equals(titulo)) {
                boton.performClick();
            }
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        Class<T> pantalla = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(pantalla, intent).setup().get();
    }

    /** Como en un dispositivo: hay carpeta Download, y el permiso de escritura aún no se ha pedido. */
    static File prepararDescargas() throws Exception {
        // FileProvider guarda sus rutas en un campo estático; cada prueba tiene otra carpeta externa
        Field rutas = FileProvider.class.getDeclaredField("sCache");
        rutas.setAccessible(true);
        ((Map<?, ?>) rutas.get(null)).clear();
        File descargas = new File(Environment.getExternalStorageDirectory(), "Download");
        descargas.mkdirs();
        return descargas;
    }

    /** Pulsa la vista y el usuario contesta a la petición del permiso de escritura que aparece. */
    static void pulsarYContestar(Activity pantalla, int id, boolean concede) {
        pantalla.findViewById(id).performClick();
        ShadowActivity.PermissionsRequest peticion = shadowOf(pantalla).getLastRequestedPermission();
        if (concede) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(peticion.requestedPermissions);
        }
        pantalla.onRequestPermissionsResult(peticion.requestCode, peticion.requestedPermissions,
                new int[]{concede ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    /** La siguiente pantalla que se pide abrir, sin contar las peticiones de permiso. */
    static Intent siguientePantalla(Activity actividad) {
        Intent intent = shadowOf(actividad).getNextStartedActivity();
        while (intent != null && intent.getAction().equals(PackageManager.ACTION_REQUEST_PERMISSIONS)) {
            intent = shadowOf(actividad).getNextStartedActivity();
        }
        return intent;
    }

    static String snackbar(Activity actividad) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) actividad.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    static String mensajeDialogo() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        return ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString();
    }

    private AppPrueba() {
    }
}
