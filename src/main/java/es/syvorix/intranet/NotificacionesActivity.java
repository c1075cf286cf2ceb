/*
 * Fetches the user's notifications from the intranet server, shows one clickable row per
 * notification and, on a tap, downloads that notification's file into the external Download
 * folder. onCreate polls a Conexion until it finishes, then fills five parallel arrays indexed by
 * row position and builds the rows. Each row's views carry ids i+1000 and i+2000, which the click
 * listeners reduce with % 1000 back to the row index passed to click. If write permission is
 * missing, click requests it with the row index as request code, and onRequestPermissionsResult
 * calls click again with that code. A saved file whose name ends in "pdf" is opened in a viewer;
 * any other file is only saved.
 */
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
import es.syvorix.intranet.http.ConexionDownloadNoticia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificacionesActivity extends AppCompatActivity {

    LinearLayout listado;
    /**
     * descripciones, identificadores, uniqids, tipos and usuarios are parallel arrays: entry i of
     * each belongs to the notification shown in row i.
     */
    String [] descripciones;
    int [] identificadores;
    int [] uniqids;
    int [] tipos;
    int [] usuarios;
    /**
     * Holds the last indefinite snackbar stored here, so the next click can dismiss it.
     */
    Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificaciones);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Notificaciones");
        actionBar.setSubtitle("Intranet");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        listado = findViewById(R.id.listado);

        Conexion conexion = new Conexion(this, "/area_personal_intranet/notificaciones_android.php", "opcion=1");
        conexion.execute();
        try {
            // The calling thread is held here, checking isRunning every 500 ms until the request
            // ends; wait needs this object's monitor, hence the synchronized block.
            while (conexion.isRunning()) {
                synchronized (this) {
                    this.wait(500);
                }
            }
            // finish() does not end this method. The expired-session reply has no "notificaciones"
            // key, so getJSONArray below throws and the catch returns before any row is built.
            if (conexion.getRespuesta().equals("{\"result\":\"ERROR\", \"message\":\"Sesion caducada\"}")) {
                Log.println(Log.ERROR, "NotificacionesActivity", "Sesión caducada");
                finish();
            }

            JSONObject datos = new JSONObject(conexion.getRespuesta());
            JSONArray notificaciones = datos.getJSONArray("notificaciones");

            // Guardo los datos en los vectores correspondientes
            descripciones = new String[notificaciones.length()];
            identificadores = new int[notificaciones.length()];
            uniqids = new int[notificaciones.length()];
            tipos = new int[notificaciones.length()];
            usuarios = new int[notificaciones.length()];

            // This text is given no id, so getId() is View.NO_ID (-1), and Java's % keeps the
            // sign: -1 % 1000 is -1, which click ignores.
            if(notificaciones.length() == 0){
                TextView textoBoton = new TextView(getApplicationContext());
                textoBoton.setText("No hay ninguna notificación");
                textoBoton.setTextColor(Color.BLACK);
                textoBoton.setTextSize(20.f);
                textoBoton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId() % 1000;
                        click(id);
                    }
                });

                listado.addView(textoBoton);
            }
            else {
                for (int i = 0; i < notificaciones.length(); i++) {
                    JSONObject j = notificaciones.getJSONObject(i);
                    identificadores[i] = j.getInt("identificador");
                    uniqids[i] = j.getInt("uniqid");
                    tipos[i] = j.getInt("tipo");

                    // A null usuario is replaced by the user number Conexion reports. finish() is
                    // called, but the loop still fills the remaining entries.
                    if(j.isNull("usuario")){
                        usuarios[i] = conexion.getUsuario();
                        Toast.makeText(this, "Sesión caducada", Toast.LENGTH_LONG).show();
                        finish();
                    }
                    else {
                        usuarios[i] = j.getInt("usuario");
                    }

                    descripciones[i] = j.getString("descripcion");
                }
            }
            Log.println(Log.ERROR, "NotificacionesActivity", "Todos los datos obtenidos del servidor");
        }
        catch (Exception e) {
            Log.println(Log.ERROR, "NotificacionesActivity", "ERROR, " + e.toString());
            e.printStackTrace();
            finish();
            return;
        }

        // With no notifications the arrays have length zero and no rows are added. The % 1000
        // mapping holds only while there are fewer than 1000 rows. For example, row 3 gets ids
        // 1003 and 2003, and both reduce to 3.
        for (int i = 0; i < identificadores.length; i++) {
            // Este es el layout horizontal que va a contener los campos
            LinearLayout linearLayout = new LinearLayout(getApplicationContext());
            linearLayout.setPadding(0, 10, 0, 0);
            TextView textoBoton = new TextView(getApplicationContext());

            textoBoton.setText(descripciones[i]);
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

    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // El código de la petición es la fila pulsada
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // requestCode is the row index that click passed to requestPermissions, so the
            // download resumes for the same row.
            click(requestCode);
        }
        else {
            snackbar = Snackbar.make(listado, "Hay que conceder el permiso de escritura para poder descargar las nóminas", Snackbar.LENGTH_INDEFINITE);
            snackbar.show();
        }
    }

    private void click(int id) {
        // El texto de la lista vacía no tiene id (-1): no hay fila que descargar
        if (id < 0) {
            return;
        }
        // Cierro el snackbar si existe
        if (snackbar != null) {
            snackbar.dismiss();
        }

        // Necesitamos permiso para escribir el SDCard.
        // Si aún no se tiene el permiso se pide, con la fila como código de la petición, y la
        // descarga sigue en onRequestPermissionsResult. Así la pantalla no se bloquea mientras el
        // usuario responde.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(NotificacionesActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, id);
            return;
        }

        File fichero = null;
        Toast.makeText(getApplicationContext(), "Descargando...", Toast.LENGTH_LONG).show();

        Log.println(Log.ERROR, "NotificacionesActivity", "Enlace de la nómina: https://portal.example/intranet/area_personal_intranet/download_notcia.php");
        // The row's four values go to the server as form parameters. For example, identificador 7,
        // uniqid 42, tipo 1 and usuario 5 give
        // "android=true&identificador=7&uniqid=42&tipo=1&usuario=5".
        String parametros = "android=true&identificador=" + identificadores[id] +
                "&uniqid=" + uniqids[id] +
                "&tipo=" + tipos[id] +
                "&usuario=" + usuarios[id];
        ConexionDownloadNoticia conexion = new ConexionDownloadNoticia(this, "area_personal_intranet/download_noticia.php", parametros);
        conexion.execute();

        try {
            while (conexion.isRunning()) {
                synchronized (this) {
                    Log.println(Log.ERROR, "NotificacionesActivity", "Esperando que se descarguen los datos...");
                    this.wait(1000);
                }
            }

            // The response arrives as raw bytes and is written unchanged, so no charset conversion
            // touches the file.
            byte[] respuesta = conexion.getRespuesta();

            // Ahora guardamos los datos en un fichero
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/";
            // The file name is taken from the download's response rather than from the row, so it
            // is checked against the folder before use.
            String file = conexion.getNombreFichero();

            Log.println(Log.ERROR, "NotificacionesActivity", "Ruta del fichero: " + path+file);
            // getCanonicalFile resolves ".." and symbolic links. The destination must then begin
            // with the folder's path plus a separator, so it lies inside Download. A name such as
            // "../x.pdf" resolves outside the folder, throws here and reaches the catch, which
            // shows the failure snackbar.
            File carpeta = new File(path).getCanonicalFile();
            File destino = new File(carpeta, file).getCanonicalFile();
            if (!destino.getPath().startsWith(carpeta.getPath() + File.separator)) {
                throw new IOException("Nombre de fichero no válido: " + file);
            }
            fichero = destino;

            // FileOutputStream replaces any existing file of the same name in Download.
            FileOutputStream fos = new FileOutputStream(fichero);
            fos.write(respuesta);
            fos.flush();
            fos.close();
            Log.println(Log.ERROR, "NotificacionesActivity", "Fichero guardado...");
        } catch (Exception e) {
            Log.println(Log.ERROR, "NotificacionesActivity", "ERROR: " + e.toString());
            e.printStackTrace();
            // Un fichero vacío o a medio escribir no se abre ni se da por guardado
            fichero = null;
            snackbar = Snackbar.make(listado, "No se ha podido descargar el fichero.", Snackbar.LENGTH_INDEFINITE);
            snackbar.show();
        }

        // fichero is null when the download or save failed, which has already shown its snackbar.
        if (fichero == null) {
            return;
        }

        // endsWith("pdf") only checks the last three characters of the name, so no dot is
        // required. getUriForFile needs a provider declared with authority "<package>.provider"
        // whose paths cover the Download folder.
        if (fichero.exists() && fichero.getName().endsWith("pdf")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uriFichero = FileProvider.getUriForFile(NotificacionesActivity.this, getPackageName() + ".provider", fichero);
            Log.println(Log.ERROR, "NotificacionesActivity", "uriFichero: " + uriFichero);
            intent.setDataAndType(uriFichero, "application/pdf");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        }
        else {
            // This snackbar is not kept in the field, so a later click does not dismiss it.
            Snackbar.make(listado, "El fichero se ha guardado en la carpeta de descargas.", Snackbar.LENGTH_INDEFINITE).show();
        }
    }
}
