/*
 * Checks that ComplianceActivity, once set up, titles its action bar "Compliance", shows an alert
 * with a fixed closing message, and finishes when that alert's positive button is pressed.
 */
package es.syvorix.intranet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ComplianceActivityTest {

    @Test
    public void muestraElMensajeFinalYAceptarCierraLaPantalla() {
        ComplianceActivity actividad = Robolectric.setupActivity(ComplianceActivity.class);
        assertEquals("Compliance", actividad.getSupportActionBar().getTitle());

        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertEquals("Proceso finalizado. El documento Compliance Penal se colgará en la sección documentación próximamente",
                ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialogo).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is drained after the click so that the button's handler has run before
        // isFinishing() is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(actividad.isFinishing());
    }
}
