package es.syvorix.intranet;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import es.syvorix.intranet.http.Conexion;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * Lists the user's payslips from the server, one row per payslip. Tapping a row downloads that PDF
 * into the public Download folder and opens it in a PDF viewer.
 */
public class NominasActivity extends AppCompatActivity {

    LinearLayout listado;
    String [] nombres;
    String [] enlaces;
    Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nominas);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Nóminas");
        actionBar.setSubtitle("Intranet");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        listado = findViewById(R.id.listado);

        Conexion conexion = new Conexion(this, "/area_personal_intranet/nominas_intranet_android.php", null);
        conexion.execute();

        String datosJSON = null;
        try {
            while (conexion.isRunning()) {
                // Object.wait must be called while holding this object's monitor, or it throws
                // IllegalMonitorStateException. The loop checks the request every 500 ms until it
                // finishes.
                synchronized (this) {
                    this.wait(500);
                }
            }

            JSONObject datos = new JSONObject(conexion.getRespuesta());
            // This is an exact text comparison, so any change in spacing or key order from the
            // server stops it matching. finish() does not end this method. The next line then
            // throws because the error body has no "nominas" key, and the catch below handles it.
            if (conexion.getRespuesta().equals("{\"result\":\"ERROR\", \"message\":\"Sesion caducada\"}")) {
                Toast.makeText(this, "Sesión caducada", Toast.LENGTH_LONG).show();
                finish();
            }
            datosJSON = datos.getString("nominas");
        }
        catch (Exception e) {
            Log.println(Log.ERROR, "MainActivity", "ERROR, " + e.toString());
            e.printStackTrace();
            finish();
            return;
        }

        // Rows are separated by "," and fields by ";", with the date first and the link second.
        // Every row must contain a ";", since datos[1] below is read outside the try. An empty
        // text means there are no payslips, so no rows are added.
        String [] filasNominas = datosJSON.isEmpty() ? new String[0] : datosJSON.split(",");
        enlaces = new String[filasNominas.length];
        nombres = new String[filasNominas.length];

        for (int i = 0; i < filasNominas.length; i++) {
            // Este es el layout horizontal que va a contener los campos
            LinearLayout linearLayout = new LinearLayout(getApplicationContext());
            linearLayout.setPadding(0, 10, 0, 0);
            TextView textoBoton = new TextView(getApplicationContext());

            // El primer campo de la información de cada una de las nóminas es la fecha y
            // el segundo es el enlace
            String[] datos = filasNominas[i].split(";");
            enlaces[i] = datos[1];
            nombres[i] = calcularMesNomina(datos[0]);
            textoBoton.setText(nombres[i]);
            // The text gets id i+1000 and the icon gets i+2000. The listener takes the id % 1000,
            // so both map back to row i (row 5 gives 1005 and 2005, both → 5). This holds only
            // while there are fewer than 1000 rows.
            textoBoton.setId(i + 1000);
            textoBoton.setTextColor(Color.BLACK);
            textoBoton.setTextSize(20.f);
            textoBoton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId() % 1000;
                    click(id);
                }
            });

            ImageView imagen = new ImageView(getApplicationContext());
            imagen.setImageResource(R.drawable.ic_paste_font);
            imagen.setId(i+2000);
            imagen.setPadding(0,0,15,0);
            imagen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId() % 1000;
                    click(id);
                }
            });

            linearLayout.addView(imagen);
            linearLayout.addView(textoBoton);
            listado.addView(linearLayout);
        }
    }

    /**
     * Expects "d/m/y" before the first space. The month (index 1) is parsed as an int, which
     * throws NumberFormatException if it is not numeric. The year (index 2) is kept as text.
     */
    private String calcularMesNomina(String fecha) {
        // Primero obtnemos mes y año de la fecha
        String [] partes = fecha.split(" ");
        String [] fechaCompleta = partes[0].split("/");
        String mes = mesToString(Integer.parseInt(fechaCompleta[1]));
        String año = fechaCompleta[2];

        return mes + " " + año;
    }

    /**
     * Returns an empty string for values outside 1–12.
     */
    private String mesToString(int mes) {
        String m = "";

        switch (mes) {
            case 1: m="Enero"; break;
            case 2: m="Febrero"; break;
            case 3: m="Marzo"; break;
            case 4: m="Abril"; break;
            case 5: m="Mayo"; break;
            case 6: m="Junio"; break;
            case 7: m="Julio"; break;
            case 8: m="Agosto"; break;
            case 9: m="Septiembre"; break;
            case 10: m="Octubre"; break;
            case 11: m="Noviembre"; break;
            case 12: m="Diciembre"; break;
            default: break;
        }

        return m;
    }

    @Override
    public boolean onSupportNavigateUp(){
        // Makes the action bar's Up arrow behave like Back.
        onBackPressed();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // El código de la petición es la fila pulsada
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            click(requestCode);
        }
        else {
            snackbar = Snackbar.make(listado, "Hay que conceder el permiso de escritura para poder descargar las nóminas", Snackbar.LENGTH_INDEFINITE);
            snackbar.show();
        }
    }

    private void click (int id) {
        // Cierro el snackbar si existe
        if (snackbar != null) {
            snackbar.dismiss();
        }

        // Necesitamos permiso para escribir el SDCard. Si aún no se tiene se pide, con la fila como
        // código de la petición, y la descarga sigue en onRequestPermissionsResult. Así la pantalla
        // no se bloquea mientras el usuario responde.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(NominasActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, id);
            return;
        }

        File fichero = null;
        Toast.makeText(getApplicationContext(), "Descargando...", Toast.LENGTH_LONG).show();

        String enlace = enlaces[id];
        Log.println(Log.ERROR, "NominasActivity", "Enlace de la nómina: https://portal.example/intranet/area_personal_intranet/" + enlace);

        Conexion conexion = new Conexion(this, "area_personal_intranet/" + enlace, null);
        conexion.execute();

        try {
            while (conexion.isRunning()) {
                synchronized (this) {
                    Log.println(Log.ERROR, "NominasActivity", "Esperando que se descarguen los datos...");
                    this.wait(1000);
                }
            }

            String respuesta = conexion.getRespuesta();

            // Ahora guardamos los datos en un fichero
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/";
            // The file name comes from the row's display name with "/", " " and ":" replaced
            // by "_". For example, "Marzo 2020" becomes "Marzo_2020.pdf".
            String file = nombres[id].replace("/", "_").replace(" ", "_").replace(":", "_") + ".pdf";

            Log.println(Log.ERROR, "NominasActivity", "Ruta del fichero: " + path+file);
            fichero = new File(path, file);

            FileOutputStream fos = new FileOutputStream(fichero);
            // The response is held as text, decoded as ISO-8859-1 when the server names no
            // charset (as for a PDF), so it is written back in ISO-8859-1 to keep its bytes.
            fos.write(respuesta.getBytes("ISO-8859-1"));
            fos.flush();
            fos.close();
            Log.println(Log.ERROR, "NominasActivity", "Fichero guardado...");
        } catch (Exception e) {
            Log.println(Log.ERROR, "NominasActivity", "ERROR: " + e.toString());
            e.printStackTrace();
            // Un fichero a medio escribir no se abre
            fichero = null;
            snackbar = Snackbar.make(listado, "No se ha podido descargar el fichero.", Snackbar.LENGTH_INDEFINITE);
            snackbar.show();
        }

        try {
            synchronized (this) {
                // This pause runs on every download, including a failed one.
                this.wait(1500);
            }
        }
        catch (Exception e) {
            Log.println(Log.ERROR, "ProcedimientosActivity", "ERRROR: " + e.toString());
            e.printStackTrace();
        }

        // fichero stays null when the download failed. getUriForFile needs a provider declared
        // with the authority "<package>.provider" whose paths cover this file.
        if (fichero != null && fichero.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uriFichero = FileProvider.getUriForFile(NominasActivity.this, getPackageName() + ".provider", fichero);
            Log.println(Log.ERROR, "ProcedimientosActivity", "uriFichero: " + uriFichero);
            intent.setDataAndType(uriFichero, "application/pdf");
            // Lets the external viewer read the content URI without needing storage permission
            // itself.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        }
    }
}
