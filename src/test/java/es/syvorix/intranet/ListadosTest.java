/*
 * Each test logs in and opens a screen by its menu title through AppPrueba, then compares the row
 * texts gathered by filas. descargaYAbre clears the Download setup, clicks a row with write
 * permission granted, and checks both the saved file and the viewer intent. Rows are found by view
 * id, which is 1000 plus the row index.
 */
package es.syvorix.intranet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Nóminas, notificaciones, documentación, procedimientos y plantillas: cada pantalla se abre desde
 * el menú tras el login, muestra las filas del servidor y al pulsar una guarda su fichero en
 * Download y abre el PDF.
 */
@RunWith(RobolectricTestRunner.class)
public class ListadosTest {

    /** Los textos de las filas del listado, en orden. */
    private static String filas(LinearLayout listado) {
        StringBuilder textos = new StringBuilder();
        for (int i = 0; i < listado.getChildCount(); i++) {
            // Each row is a LinearLayout whose child at index 1 holds the title text. Texts are
            // joined with a trailing '|', so rows "A" and "B" give "A|B|" and an empty list gives
            // "".
            textos.append(((TextView) ((LinearLayout) listado.getChildAt(i)).getChildAt(1)).getText()).append('|');
        }
        return textos.toString();
    }

    /**
     * Pulsa la fila y comprueba que se guarda el PDF generado por el servidor con ese texto y que
     * se abre con el FileProvider.
     */
    private static void descargaYAbre(Activity pantalla, int fila, String fichero, String texto) throws Exception {
        File descargas = AppPrueba.prepararDescargas();
        // The view id for row n is 1000 + n, so row 0 is id 1000.
        AppPrueba.pulsarYContestar(pantalla, 1000 + fila, true);

        // Read as ISO-8859-1 so that each byte becomes one char, and a single-byte accented letter
        // such as ó compares equal to the Java literal in texto.
        String guardado = new String(Files.readAllBytes(new File(descargas, fichero).toPath()), StandardCharsets.ISO_8859_1);
        // Together with the next two checks, this requires a whole PDF file whose content draws
        // the expected text with a Tj operator.
        assertTrue(guardado.startsWith("%PDF-1.4\n"));
        assertTrue(guardado.contains("(" + texto + ") Tj"));
        assertTrue(guardado.endsWith("%%EOF\n"));

        // Permission-request intents are skipped, so the first intent left must be the one that
        // opens the file.
        Intent intent = AppPrueba.siguientePantalla(pantalla);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/pdf", intent.getType());
        // The content URI must carry the es.syvorix.intranet.provider authority, the descargas
        // path segment and the saved file name. The flag check below requires read access to be
        // granted so that the viewer can open it.
        assertEquals("content://es.syvorix.intranet.provider/descargas/" + fichero, intent.getData().toString());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void nominas() throws Exception {
        NominasActivity pantalla = AppPrueba.abrir(AppPrueba.entrar("ana", "secreto"), "Nóminas");
        assertEquals("Marzo 2024|Abril 2024|", filas(pantalla.listado));

        // Sin el permiso no se descarga nada y se dice por qué
        File descargas = AppPrueba.prepararDescargas();
        // The first row is clicked and the permission is denied.
        AppPrueba.pulsarYContestar(pantalla, 1000, false);
        assertEquals("Hay que conceder el permiso de escritura para poder descargar las nóminas", AppPrueba.snackbar(pantalla));
        // An empty Download folder shows that nothing was written without the permission.
        assertEquals(0, descargas.list().length);
        // The same row is then downloaded with the permission granted, so an earlier refusal must
        // not block later attempts.
        descargaYAbre(pantalla, 0, "Marzo_2024.pdf", "Nómina de marzo de 2024 - Ana García Pérez - Líquido: 1.850,00 EUR");
    }

    @Test
    public void notificaciones() throws Exception {
        NotificacionesActivity pantalla = AppPrueba.abrir(AppPrueba.entrar("ana", "secreto"), "Notificaciones");
        assertEquals("Cierre de la oficina el 24 de diciembre|Calendario laboral|", filas(pantalla.listado));
        descargaYAbre(pantalla, 0, "cierre_oficina.pdf", "La oficina cierra el 24 de diciembre.");
    }

    @Test
    public void unFicheroQueNoEsPdfSoloSeGuarda() throws Exception {
        NotificacionesActivity pantalla = AppPrueba.abrir(AppPrueba.entrar("ana", "secreto"), "Notificaciones");
        File descargas = AppPrueba.prepararDescargas();
        // Id 1001 is the second row, "Calendario laboral", whose file is calendario.txt.
        AppPrueba.pulsarYContestar(pantalla, 1001, true);

        // This plain text file is compared as UTF-8, unlike the PDFs, which are read byte for
        // byte.
        assertEquals("Festivos: 1/1, 6/1, 1/5, 15/8, 12/10, 1/11, 6/12, 8/12, 25/12",
                new String(Files.readAllBytes(new File(descargas, "calendario.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("El fichero se ha guardado en la carpeta de descargas.", AppPrueba.snackbar(pantalla));
        // A file that is not a PDF is only saved: a Snackbar confirms it and no viewer intent is
        // started.
        assertNull(AppPrueba.siguientePantalla(pantalla));
    }

    @Test
    public void documentacion() throws Exception {
        DocumentacionActivity pantalla = AppPrueba.abrir(AppPrueba.entrar("ana", "secreto"), "Documentación y manuales");
        assertEquals("Manual de acogida|", filas(pantalla.listado));
        descargaYAbre(pantalla, 0, "manual_acogida.pdf", "Manual de acogida para nuevas incorporaciones.");
    }

    @Test
    public void procedimientos() throws Exception {
        ProcedimientosActivity pantalla = AppPrueba.abrir(AppPrueba.entrar("ana", "secreto"), "Procedimientos y políticas");
        assertEquals("Política de seguridad de la información|", filas(pantalla.listado));
        descargaYAbre(pantalla, 0, "politica_seguridad.pdf", "Política de seguridad de la información, versión 3.");
    }

    @Test
    public void plantillas() throws Exception {
        PlantillasActivity pantalla = AppPrueba.abrir(AppPrueba.entrar("ana", "secreto"), "Plantillas");
        assertEquals("Plantilla de gastos de viaje|", filas(pantalla.listado));
        descargaYAbre(pantalla, 0, "plantilla_gastos.pdf", "Plantilla de gastos de viaje: fecha, concepto, importe.");
    }

    @Test
    public void sinDatosNoHayFilasYElTextoDeListaVaciaNoDescargaNada() throws Exception {
        // The user marta has no data, so every list comes back empty.
        MainActivity main = AppPrueba.entrar("marta", "clave9");
        NominasActivity nominas = AppPrueba.abrir(main, "Nóminas");
        // An empty payroll list shows no child views at all.
        assertEquals(0, nominas.listado.getChildCount());

        AppPrueba.prepararDescargas();
        // The permission is granted beforehand so that, if a click did start a download, it would
        // not stop at a permission request; a null intent then means the click started nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String[] titulos = {"Notificaciones", "Documentación y manuales", "Procedimientos y políticas", "Plantillas"};
        String[] textos = {"No hay ninguna notificación", "No hay ninguna documentación", "No hay ningún procedimiento", "No hay ninguna plantilla"};
        for (int i = 0; i < titulos.length; i++) {
            Activity pantalla = AppPrueba.abrir(main, titulos[i]);
            // On the other list screens an empty list is shown as a single TextView at child 0 of
            // R.id.listado instead of rows.
            TextView vacio = (TextView) ((LinearLayout) pantalla.findViewById(R.id.listado)).getChildAt(0);
            assertEquals(textos[i], vacio.getText().toString());
            vacio.performClick();
            assertNull(AppPrueba.siguientePantalla(pantalla));
        }
    }
}
