/*
 * Opens the profile screen after logging in, checks the loaded fields, and edits the name, country
 * and province. It then submits and reopens the screen to confirm that the new values come back. A
 * second test sends an empty name, which is rejected, and checks that the session cookie survives.
 */
package es.syvorix.intranet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import es.syvorix.intranet.almacenamiento.CookieDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PerfilUsuarioActivityTest {

    /**
     * Only the name, country and province change between calls; the other expected values are
     * fixed to user ana's profile.
     */
    private static void compruebaFormulario(PerfilUsuarioActivity perfil, String nombre, String pais, String provincia) {
        assertEquals(nombre, perfil.nombreEditText.getText().toString());
        assertEquals("García Pérez", perfil.apellidosEditText.getText().toString());
        assertEquals("14/05/1985", perfil.fnameEditText.getText().toString());
        assertEquals("ana@correo.example", perfil.emailEditText.getText().toString());
        assertEquals(pais, perfil.paisesSpinner.getSelectedItem());
        assertEquals(provincia, perfil.provinciasSpinner.getSelectedItem());
        assertEquals("MUJER", perfil.sexoSpinner.getSelectedItem());
    }

    @Test
    public void cargaElPerfilSeCambiaSeEnviaYSeVuelveALeer() throws Exception {
        MainActivity main = AppPrueba.entrar("ana", "secreto");
        PerfilUsuarioActivity perfil = AppPrueba.abrir(main, "Perfil de usuario");
        compruebaFormulario(perfil, "Ana", "ESPAÑA", "MADRID");

        perfil.nombreEditText.setText("Ana María");
        // Spinners are set by index in paisesList and provinciasList, so each chosen text must be
        // in its list; indexOf gives -1 otherwise.
        perfil.paisesSpinner.setSelection(perfil.paisesList.indexOf("FRANCIA"));
        perfil.provinciasSpinner.setSelection(perfil.provinciasList.indexOf("SEVILLA"));
        perfil.enviarButton.performClick();
        assertEquals("CORRECTO: Perfil actualizado", AppPrueba.snackbar(perfil));

        // Reopening the screen fetches the profile again, so matching values show the change was
        // kept beyond this form.
        compruebaFormulario(AppPrueba.abrir(main, "Perfil de usuario"), "Ana María", "FRANCIA", "SEVILLA");
    }

    @Test
    public void unPerfilQueElServidorRechazaNoCierraLaSesion() throws Exception {
        PerfilUsuarioActivity perfil = AppPrueba.abrir(AppPrueba.entrar("luis", "clave7"), "Perfil de usuario");
        perfil.nombreEditText.setText("");
        perfil.enviarButton.performClick();
        // The cookie must still be stored: an error reply to the update is not handled like an
        // expired session.
        assertNotNull(new CookieDBHelper(perfil).getCookie());
    }
}
