/*
 * Tests the vacation screen. On opening it shows a dialog with the remaining days and two tables,
 * approved and pending, each with a header row. Clicking a row shows its details. The request
 * button shows the date fields on its first press and sends the request on the next one. Empty or
 * reversed dates are rejected before anything is sent, and a server rejection appears in a dialog.
 */
package es.syvorix.intranet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VacacionesActivityTest {

    /** Las celdas de la tabla, fila a fila, con la cabecera. */
    private static String celdas(TableLayout tabla) {
        StringBuilder texto = new StringBuilder();
        for (int i = 0; i < tabla.getChildCount(); i++) {
            TableRow fila = (TableRow) tabla.getChildAt(i);
            // Every cell of every row is added, header included, so an empty table gives
            // "Tipo|Desde|Hasta|".
            for (int j = 0; j < fila.getChildCount(); j++) {
                texto.append(((TextView) fila.getChildAt(j)).getText()).append('|');
            }
        }
        return texto.toString();
    }

    /** Pulsa el campo y elige la fecha en el DatePicker que se abre (el mes empieza en 0). */
    private static void elegirFecha(EditText campo, int año, int mes, int dia) {
        campo.performClick();
        DatePickerDialog selector = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is 0-based, so (2024, 8, 2) picks 2 September 2024, which the field shows as
        // "2/9/2024".
        selector.updateDate(año, mes, dia);
        selector.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is drained so the date callback has written the field before the caller reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static VacacionesActivity abrirConFechas(String usuario, String password, String inicio, String fin) throws Exception {
        VacacionesActivity pantalla = AppPrueba.abrir(AppPrueba.entrar(usuario, password), "Vacaciones");
        // The first press shows the date fields. The text is then set directly, without the
        // picker, so tests can enter empty or inverted dates.
        pantalla.solicitarButton.performClick();
        pantalla.fechaInicioEditText.setText(inicio);
        pantalla.fechaFinEditText.setText(fin);
        return pantalla;
    }

    @Test
    public void muestraDiasYSolicitudesYUnaNuevaQuedaPendiente() throws Exception {
        VacacionesActivity pantalla = AppPrueba.abrir(AppPrueba.entrar("ana", "secreto"), "Vacaciones");
        assertEquals("Días restantes de vacaciones: 11", AppPrueba.mensajeDialogo());
        assertEquals("Tipo|Desde|Hasta|Vacaciones|1/7/2024|12/7/2024|", celdas(pantalla.aprobadasTableLayout));
        assertEquals("Tipo|Desde|Hasta|Asuntos propios|2/8/2024|2/8/2024|", celdas(pantalla.pendientesTableLayout));

        // Child 0 is the header row, so child 1 is the first approved request.
        pantalla.aprobadasTableLayout.getChildAt(1).performClick();
        // From 1/7/2024 to 12/7/2024 is 12 calendar days counting both ends; 1 July 2024 is a
        // Monday, so the weekend of 6–7 July leaves 10 working days.
        assertEquals("Tipo: Vacaciones\nDesde: 1/7/2024\nHasta: 12/7/2024\nDías naturales: 12\nDías laborables: 10",
                AppPrueba.mensajeDialogo());

        // La primera pulsación muestra los campos; la segunda envía la solicitud
        pantalla.solicitarButton.performClick();
        assertEquals(View.VISIBLE, pantalla.inicioLinearLayout.getVisibility());
        elegirFecha(pantalla.fechaInicioEditText, 2024, 8, 2);
        elegirFecha(pantalla.fechaFinEditText, 2024, 8, 6);
        assertEquals("2/9/2024", pantalla.fechaInicioEditText.getText().toString());
        pantalla.solicitarButton.performClick();

        // The new request is added after the existing pending one, with day and month written
        // without leading zeros.
        assertEquals("Tipo|Desde|Hasta|Asuntos propios|2/8/2024|2/8/2024|Vacaciones|2/9/2024|6/9/2024|",
                celdas(pantalla.pendientesTableLayout));
    }

    @Test
    public void sinFechasOConElFinAntesDelInicioNoSeEnviaNada() throws Exception {
        VacacionesActivity pantalla = abrirConFechas("luis", "clave7", "", "");
        // The dialog shown on opening is kept so that a later check can prove no other dialog
        // appeared.
        Dialog diasRestantes = ShadowDialog.getLatestDialog();
        pantalla.solicitarButton.performClick();
        // With both fields empty the screen answers with a Snackbar.
        assertEquals("Hay que seleccionar fecha de inicio y fin", AppPrueba.snackbar(pantalla));

        pantalla.fechaInicioEditText.setText("10/9/2024");
        pantalla.fechaFinEditText.setText("5/9/2024");
        pantalla.solicitarButton.performClick();
        // The 10th of September ends after the 5th, so the start comes after the end.
        assertEquals("Las vacaciones tienen que empezar antes de terminar", AppPrueba.snackbar(pantalla));

        // Un mes menor de un año posterior también empieza después de terminar
        pantalla.fechaInicioEditText.setText("10/3/2025");
        pantalla.solicitarButton.performClick();
        assertEquals("Las vacaciones tienen que empezar antes de terminar", AppPrueba.snackbar(pantalla));
        // The latest dialog is still the one from opening, and the pending table holds only its
        // header, so no request reached the server.
        assertSame(diasRestantes, ShadowDialog.getLatestDialog());
        assertEquals("Tipo|Desde|Hasta|", celdas(pantalla.pendientesTableLayout));
    }

    @Test
    public void unaSolicitudRechazadaMuestraElMensajeDelServidor() throws Exception {
        // The range from 1 October to 29 November 2024 spans 60 calendar days, more than user luis
        // has left, so the server rejects it.
        VacacionesActivity pantalla = abrirConFechas("luis", "clave7", "1/10/2024", "29/11/2024");
        pantalla.solicitarButton.performClick();
        // A server rejection appears in a dialog, not in a Snackbar.
        assertEquals("ERROR: Solo quedan 22 días de vacaciones", AppPrueba.mensajeDialogo());
        // A rejected request adds no pending row.
        assertEquals("Tipo|Desde|Hasta|", celdas(pantalla.pendientesTableLayout));
    }
}
