/*
 * Covers login results and the session cookie that CookieDBHelper stores. A correct login shows
 * the menu, and its cookie lets later screens load data. A wrong password leaves no cookie. A
 * database file marked with a newer schema version does not stop the login. A cookie the server
 * does not know makes each data screen delete it and finish.
 */
package es.syvorix.intranet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.syvorix.intranet.almacenamiento.CookieDBHelper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void entraYCadaBotonDelMenuAbreSuPantalla() throws Exception {
        MainActivity main = AppPrueba.entrar("ana", "secreto");
        assertEquals("Intranet", main.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, main.menuLinearLayout.getVisibility());
        assertEquals(View.GONE, main.accederButton.getVisibility());
        // Eight buttons, one for each entry in titulos.
        assertEquals(8, main.menuLinearLayout.getChildCount());
        for (int i = 0; i < main.menuLinearLayout.getChildCount(); i++) {
            main.menuLinearLayout.getChildAt(i).performClick();
            // Each button must start the class at the same index in pantallas, which checks that
            // the two arrays stay paired.
            assertEquals(main.pantallas[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // La sesión abierta en el login sirve a las pantallas
        NotificacionesActivity notificaciones = AppPrueba.abrir(main, "Notificaciones");
        // A loaded notification row proves that the cookie saved by the login is sent by later
        // screens; the title sits at child index 1.
        LinearLayout fila = (LinearLayout) notificaciones.listado.getChildAt(0);
        assertEquals("Cierre de la oficina el 24 de diciembre", ((TextView) fila.getChildAt(1)).getText().toString());
    }

    @Test
    public void unaContrasenaErroneaMuestraElMensajeDelServidor() {
        MainActivity main = AppPrueba.entrar("ana", "otra");
        assertEquals("Usuario o contraseña incorrectos", AppPrueba.snackbar(main));
        assertEquals(View.GONE, main.menuLinearLayout.getVisibility());
        // A failed login stores no cookie, so getCookie() gives null.
        assertNull(new CookieDBHelper(main).getCookie());
    }

    @Test
    public void unaBaseDeDatosDeOtraVersionSeVaciaYElLoginLaUsa() {
        // La deja, por ejemplo, una versión más nueva de la app
        File fichero = RuntimeEnvironment.getApplication().getDatabasePath(CookieDBHelper.DATABASE_NAME);
        fichero.getParentFile().mkdirs();
        SQLiteDatabase antigua = SQLiteDatabase.openOrCreateDatabase(fichero, null);
        // Setting a version one above DATABASE_VERSION makes the file look newer than the helper
        // expects. The test requires the login still to succeed and a cookie to be readable
        // afterwards.
        antigua.setVersion(CookieDBHelper.DATABASE_VERSION + 1);
        antigua.close();

        MainActivity main = AppPrueba.entrar("ana", "secreto");
        assertEquals(View.VISIBLE, main.menuLinearLayout.getVisibility());
        assertNotNull(new CookieDBHelper(main).getCookie());
    }

    @Test
    public void conUnaSesionQueElServidorNoConoceCadaPantallaLaBorraYSeCierra() {
        // Seven of the eight menu screens are listed, all except ComplianceActivity.
        Class<?>[] pantallas = {NominasActivity.class, NotificacionesActivity.class, DocumentacionActivity.class,
                ProcedimientosActivity.class, PlantillasActivity.class, VacacionesActivity.class, PerfilUsuarioActivity.class};
        for (Class<?> pantalla : pantallas) {
            // A cookie the server never issued, for user id 42, is stored again in each iteration
            // because the previous screen deleted it.
            new CookieDBHelper(RuntimeEnvironment.getApplication()).insertarDatos("SID=desconocida", "42");
            Activity actividad = Robolectric.setupActivity(pantalla.asSubclass(Activity.class));
            // The simple class name is the assertion message, so a failure names the screen.
            assertTrue(pantalla.getSimpleName(), actividad.isFinishing());
            assertNull(new CookieDBHelper(actividad).getCookie());
        }
    }
}
