/*
 * Shows a list of templates fetched from the intranet server and lets the user download one.
 * onCreate sends a Conexion request with opcion=4 and polls it until it ends. It then parses the
 * "notificaciones" array into five parallel arrays indexed by row, and adds one row per entry
 * whose text and icon both call click with that row index. click checks write permission; when it
 * is missing, the request code carries the row index so onRequestPermissionsResult can call click
 * again. With permission granted, click downloads through ConexionDownloadNoticia, saves the bytes
 * under Download via ficheroEnCarpeta, and opens the file when its name ends in pdf.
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

public class PlantillasActivity extends AppCompatActivity {

    /**
     * Container the rows are added to, and the anchor view for every snackbar.
     */
    LinearLayout listado;
    /**
     * Holds the permission-denied or download-error snackbar so click can dismiss it before a new
     * attempt.
     */
    Snackbar snackbar;

    /**
     * Parallel arrays filled in onCreate, one slot per server entry, so the row index i that click
     * receives selects the same entry in all five. They stay null if the request fails before they
     * are allocated.
     */
    int[] identificadores;
    int[] uniqids;
    int[] tipos;
    int[] usuarios;
    String[] descripciones;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificaciones);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Plantillas");
        actionBar.setSubtitle("Intranet");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        listado = findViewById(R.id.listado);

        // The response is read only after the polling loop below sees the request finish.
        Conexion conexion = new Conexion(this, "/area_personal_intranet/notificaciones_android.php", "opcion=4");
        conexion.execute();

        try {
            // Checks every 500 ms until the request ends; wait requires holding the monitor of
            // this, hence the synchronized block.
            while (conexion.isRunning()) {
                synchronized (this) {
                    wait(500);
                }
            }
            // This matches only the exact session-expired text, byte for byte; a reply with other
            // spacing or key order does not match.
            if(conexion.getRespuesta().equals("{\"result\":\"ERROR\", \"message\":\"Sesion caducada\"}")) {
                Log.println(Log.ERROR, "PlantillasActivity", "Sesión caducada");
                finish();
            }
            // A reply that is not JSON or lacks "notificaciones" throws here, and the catch below
            // closes the screen.
            JSONArray jsonNotificaciones = new JSONObject(conexion.getRespuesta()).getJSONArray("notificaciones");
            int length = jsonNotificaciones.length();
            // All five arrays get the same length, so any index valid for one is valid for all.
            descripciones = new String[length];
            identificadores = new int[length];
            uniqids = new int[length];
            tipos = new int[length];
            usuarios = new int[length];
            // With no entries only a placeholder text is shown. It has no id, so its listener
            // passes -1 % 1000, which is -1 in Java because the remainder keeps the dividend's
            // sign.
            if(jsonNotificaciones.length() == 0) {
                TextView textView = new TextView(getApplicationContext());
                textView.setText("No hay ninguna plantilla");
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(20);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId() % 1000;
                        click(id);
                    }
                });
                listado.addView(textView);
            } else {
                for (int i = 0; i < jsonNotificaciones.length(); i++) {
                    JSONObject j = jsonNotificaciones.getJSONObject(i);
                    identificadores[i] = j.getInt("identificador");
                    uniqids[i] = j.getInt("uniqid");
                    tipos[i] = j.getInt("tipo");
                    // An entry without a user takes conexion.getUsuario() instead, shows a
                    // session-expired toast and closes the screen; the loop still fills the
                    // remaining slots.
                    if(j.isNull("usuario")) {
                        usuarios[i] = conexion.getUsuario();
                        Toast.makeText(this, "Sesión caducada", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        usuarios[i] = j.getInt("usuario");
                    }
                    descripciones[i] = j.getString("descripcion");
                }
            }
            Log.println(Log.ERROR, "PlantillasActivity", "Todos los datos obtenidos del servidor");
        } catch (Exception e) {
            Log.println(Log.ERROR, "PlantillasActivity", "ERROR, " + e.toString());
            e.printStackTrace();
            finish();
        }

        LinearLayout linearLayout;
        TextView textView;
        ImageView imageView;
        // The null check covers a failure before allocation; with zero entries the loop simply
        // does not run.
        for(int i = 0; identificadores != null && i < identificadores.length; i++) {
            linearLayout = new LinearLayout(getApplicationContext());
            linearLayout.setPadding(0, 10, 0, 0);
            textView = new TextView(getApplicationContext());
            textView.setText(descripciones[i]);
            // Text ids are 1000+i and icon ids 2000+i, so id % 1000 gives back i for either view.
            // For example, row 3 has ids 1003 and 2003, and both yield 3; this only holds for
            // fewer than 1000 rows.
            textView.setId(i+1000);
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(20);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId() % 1000;
                    click(id);
                }
            });
            imageView = new ImageView(getApplicationContext());
            imageView.setImageResource(R.drawable.ic_paste_font);
            imageView.setId(i + 2000);
            imageView.setPadding(0, 0, 15, 0);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId() % 1000;
                    click(id);
                }
            });
            // The icon is added first so it sits left of the text in each row.
            linearLayout.addView(imageView);
            linearLayout.addView(textView);
            listado.addView(linearLayout);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is read because click asks for a single permission; an empty
        // result array counts as a denial.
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

    /**
     * Downloads the entry at index id once storage write permission is granted, then opens it if
     * it is a PDF.
     */
    private void click(int id) {
        // El texto de la lista vacía no tiene id (-1): no hay fila que descargar
        if (id < 0) {
            return;
        }
        if(snackbar != null) {
            snackbar.dismiss();
        }
        // Si aún no se tiene el permiso se pide, con la fila como código de la petición, y la
        // descarga sigue en onRequestPermissionsResult. Así la pantalla no se bloquea mientras el
        // usuario responde.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, id);
            return;
        }
        FileOutputStream fos;
        File fichero = null;
        Toast.makeText(getApplicationContext(), "Descargando...", Toast.LENGTH_LONG).show();
        Log.println(Log.ERROR, "PlantillasActivity", "Enlace de la nómina: https://intranet.example/intranet/area_personal_intranet/download_notcia.php");
        // Sends the four numeric fields of row id as form parameters. For example, identificador
        // 12, uniqid 5, tipo 2 and usuario 7 give
        // android=true&identificador=12&uniqid=5&tipo=2&usuario=7.
        ConexionDownloadNoticia conexion = new ConexionDownloadNoticia(this, "area_personal_intranet/download_noticia.php", "android=true&identificador=" + identificadores[id] + "&uniqid=" + uniqids[id] + "&tipo=" + tipos[id] + "&usuario=" + usuarios[id]);
        conexion.execute();
        try {
            // Same polling as onCreate, at one-second intervals, until the download ends.
            while(conexion.isRunning()) {
                synchronized (this) {
                    Log.println(Log.ERROR, "PlantillasActivity", "Esperando que se descarguen los datos...");
                    wait(1000);
                }
            }
            byte[] respuesta = conexion.getRespuesta();
            // The target folder is Download at the root of shared external storage.
            String ruta = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/";
            String nombreFichero = conexion.getNombreFichero();
            Log.println(Log.ERROR, "PlantillasActivity", "Ruta del fichero: " + ruta + nombreFichero);
            // fichero is assigned once the name passes validation. If the write below then
            // fails, the catch sets it back to null.
            fichero = ficheroEnCarpeta(ruta, nombreFichero);
            // FileOutputStream creates or overwrites the file, and the whole response is written
            // in one call.
            fos = new FileOutputStream(fichero);
            fos.write(respuesta);
            fos.flush();
            fos.close();
            Log.println(Log.ERROR, "PlantillasActivity", "Fichero guardado...");
        } catch (Exception e) {
            Log.println(Log.ERROR, "PlantillasActivity", "ERROR: " + e.toString());
            e.printStackTrace();
            // Un fichero vacío o a medio escribir no se abre ni se da por guardado
            fichero = null;
            snackbar = Snackbar.make(listado, "No se ha podido descargar el fichero.", Snackbar.LENGTH_INDEFINITE);
            snackbar.show();
        }

        // fichero stays null when the download failed or the name was rejected, so there is
        // nothing to open.
        if(fichero == null) {
            return;
        }

        // Only names ending in pdf are opened, and the suffix test has no dot. Any other file
        // stays in Download and a snackbar says so.
        if(fichero.exists() && fichero.getName().endsWith("pdf")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // FileProvider maps the path to a content URI under the authority
            // packageName.provider, which has to match a provider the app declares. The read grant
            // flag lets the viewer app open it.
            Uri uriFichero = FileProvider.getUriForFile(this, getPackageName()+".provider", fichero);
            Log.println(Log.ERROR, "PlantillasActivity", "uriFichero: " + uriFichero);
            intent.setDataAndType(uriFichero, "application/pdf");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } else {
            Snackbar.make(listado, "El fichero se ha guardado en la carpeta de descargas.", Snackbar.LENGTH_INDEFINITE).show();
        }
    }

    /**
     * Resolves nombreFichero inside ruta and throws IOException unless the canonical file sits
     * directly in that folder. Canonical paths resolve . and .. segments and symbolic links, so
     * "../x.pdf" and "sub/x.pdf" both fail the parent comparison. A null name makes the File
     * constructor throw NullPointerException. click handles both cases as a failed download.
     */
    private static File ficheroEnCarpeta(String ruta, String nombreFichero) throws IOException {
        File carpeta = new File(ruta).getCanonicalFile();
        File fichero = new File(carpeta, nombreFichero).getCanonicalFile();
        if (!carpeta.equals(fichero.getParentFile())) {
            throw new IOException("Nombre de fichero no válido: " + nombreFichero);
        }
        return fichero;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like the back button.
        onBackPressed();
        return true;
    }
}
