/*
 * Lists downloadable documents fetched from the server and lets the user save one to the shared
 * Download folder, opening it when it is a PDF. onCreate waits until a Conexion request finishes,
 * parses its JSON into five parallel arrays indexed by row, and builds one icon-plus-text row per
 * entry. The ids of those views encode the row index. A tap passes that index to click, which
 * requests storage write permission if needed and resumes through onRequestPermissionsResult with
 * the index as the request code. click then waits on a second download, checks that the
 * server-given file name stays inside Download, writes the bytes and hands PDFs to a viewer
 * through FileProvider.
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

public class DocumentacionActivity extends AppCompatActivity {

    String[] descripciones;
    /**
     * Parallel arrays filled from the same JSON entry at each index. click reads all four int
     * arrays at one index to build the download parameters.
     */
    int[] identificadores, uniqids, tipos, usuarios;
    LinearLayout listado;
    /**
     * Kept so a later tap can dismiss a message left open indefinitely by a denied permission or a
     * failed download.
     */
    Snackbar snackbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documentacion);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Documentación y manuales");
        actionBar.setSubtitle("Intranet");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        listado = findViewById(R.id.listado);

        Conexion conexion = new Conexion(this,"/area_personal_intranet/notificaciones_android.php","opcion=2");
        conexion.execute();
        try {
            // Polls isRunning every 500 ms, so onCreate does not go on until the request ends.
            // wait needs this object's monitor, hence the synchronized block; without it Java
            // throws IllegalMonitorStateException.
            while (conexion.isRunning()) {
                synchronized (this) {
                    this.wait(500);
                }
            }

            // Expects an object with a notificaciones array. A missing key or a reply that is not
            // JSON throws and lands in the catch below.
            JSONObject json = new JSONObject(conexion.getRespuesta());
            JSONArray jsonNotificaciones = json.getJSONArray("notificaciones");
            int numeroTotalNotificaciones = jsonNotificaciones.length();
            // All five arrays take the same length, so they stay index-aligned. With zero entries
            // they are empty and the row loop below adds nothing.
            descripciones = new String[numeroTotalNotificaciones];
            identificadores = new int[numeroTotalNotificaciones];
            uniqids = new int[numeroTotalNotificaciones];
            tipos = new int[numeroTotalNotificaciones];
            usuarios = new int[numeroTotalNotificaciones];

            if(numeroTotalNotificaciones==0){
                TextView tv = new TextView(getApplicationContext());
                tv.setText("No hay ninguna documentación");
                tv.setTextColor(Color.BLACK);
                tv.setTextSize(20);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This view never gets setId, so getId returns View.NO_ID (-1). In Java -1
                        // % 1000 is -1, which click rejects at its first check.
                        int clicked = v.getId() % 1000;
                        click(clicked);
                    }
                });
                listado.addView(tv);
            }
            else {


                for (int i = 0; i < jsonNotificaciones.length(); i++) {
                    JSONObject j = jsonNotificaciones.getJSONObject(i);

                    identificadores[i] = j.getInt("identificador");
                    uniqids[i] = j.getInt("uniqid");
                    tipos[i] = j.getInt("tipo");
                    // An entry whose usuario is JSON null falls back to conexion's user and shows
                    // the expired-session message. finish only marks the activity to close, so
                    // parsing and the row building after the try still run.
                    if(j.isNull("usuario")){
                        usuarios[i] = conexion.getUsuario();
                        // sesion caducada
                        Toast.makeText(this,"Sesión caducada", Toast.LENGTH_LONG).show();
                        finish();
                    }
                    else {
                        usuarios[i] = j.getInt("usuario");
                    }
                    descripciones[i] = j.getString("descripcion");

                }

            }
            Log.println(Log.ERROR,"DocumentacionActivity","Todos los datos obtenidos del servidor");

        } catch (Exception e) {
            // Any failure above, including a parse error or an interrupted wait, closes the screen
            // and returns before the row loop. That loop would otherwise read arrays that may
            // never have been created.
            Log.println(Log.ERROR,"DocumentacionActivity","ERROR, "+e.toString());
            e.printStackTrace();
            finish();
            return;
        }


        for(int i=0; i<identificadores.length; i++) {
            // Each row is a LinearLayout in its default horizontal orientation, with the icon
            // first and then the description.
            LinearLayout linearLayout = new LinearLayout(getApplicationContext());
            linearLayout.setPadding(0,10,0,0);
            TextView tv = new TextView(getApplicationContext());
            tv.setText(descripciones[i]);
            // Ids encode the row: the text gets 1000+i and the icon 2000+i, and both give i under
            // % 1000. For example, row 3 gets 1003 and 2003, and both map back to 3. The mapping
            // holds only while i stays below 1000.
            tv.setId(1000+i);
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(20);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int clicked = v.getId()%1000;
                    click(clicked);
                }
            });

            ImageView imageView =  new ImageView(getApplicationContext());
            imageView.setImageResource(R.drawable.ic_paste_font);
            imageView.setId(2000+i);
            imageView.setPadding(0,0,15,0);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int clicked = v.getId()%1000;
                    click(clicked);
                }
            });
            linearLayout.addView(imageView);
            linearLayout.addView(tv);
            listado.addView(linearLayout);

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // El código de la petición es la fila pulsada
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // requestCode is the row index that click passed to requestPermissions. On a grant,
            // click runs again for the same row and now passes the permission check.
            click(requestCode);
        }
        else {
            // The indefinite length keeps the message up until click dismisses it on the next tap.
            snackbar = Snackbar.make(listado, "Hay que conceder el permiso de escritura para poder descargar las nóminas", Snackbar.LENGTH_INDEFINITE);
            snackbar.show();
        }
    }

    /**
     * i is the position in the parallel arrays. The method asks for write permission if it is
     * missing, downloads the entry, writes it to Download, then opens it if it is a PDF.
     */
    private void click(int i) {
        //////// DESCARGA DE FICHEROS
        // El texto de la lista vacía no tiene id (-1): no hay fila que descargar
        if (i < 0) {
            return;
        }
        if(snackbar!=null){
            snackbar.dismiss();
        }

        // Si aún no se tiene el permiso se pide, con la fila como código de la petición, y la
        // descarga sigue en onRequestPermissionsResult. Así la pantalla no se bloquea mientras el
        // usuario responde.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(DocumentacionActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, i);
            return;
        }

        File file = null;
        Toast.makeText(getApplicationContext(),"Descargando...", Toast.LENGTH_LONG).show();
        Log.println(Log.ERROR, "DocumentacionActivity", "Enlace de la nómina: " + "https://intranet.example/intranet/area_personal_intranet/download_notcia.php");
        // Sends the four array values at index i as name=value parameters. They are all ints, so
        // no escaping is involved.
        ConexionDownloadNoticia conexionDownloadNoticia = new ConexionDownloadNoticia(this, "area_personal_intranet/download_noticia.php", "android=true&identificador=" + identificadores[i] + "&uniqid=" + uniqids[i] + "&tipo=" + tipos[i] + "&usuario=" + usuarios[i]);
        conexionDownloadNoticia.execute();
        try {
            // Same polling pattern as onCreate at 1000 ms intervals, so the tap handler does not
            // return until the download ends.
            while (conexionDownloadNoticia.isRunning()) {
                synchronized (this) {
                    Log.println(Log.ERROR, "DocumentacionActivity", "Esperando que se descarguen los datos...");
                    this.wait(1000);
                }
            }
            byte[] datos = conexionDownloadNoticia.getRespuesta();
            String rutaFichero = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/";
            // The file name comes from the download response, not from the list, which is why it
            // is checked against the folder below.
            String fichero =     conexionDownloadNoticia.getNombreFichero();

            Log.println(Log.ERROR, "DocumentacionActivity", "Ruta del fichero: " + rutaFichero + fichero);

            File destino = new File(rutaFichero, fichero);
            // Comparing canonical paths resolves any .. segments or links in the name. A name like
            // ../x.pdf resolves outside Download, fails the prefix test and throws. The trailing
            // separator stops a sibling folder whose name merely starts with Download from
            // passing.
            String carpetaDescargas = new File(rutaFichero).getCanonicalPath() + File.separator;
            if (!destino.getCanonicalPath().startsWith(carpetaDescargas)) {
                throw new IOException("Nombre de fichero no válido: " + fichero);
            }
            // file is assigned only after the path check passes. On any failure it is null
            // and the method returns before opening anything.
            file = destino;

            // FileOutputStream opens without append, so a file of the same name is replaced by the
            // whole response written below.
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(datos);
            fos.flush();
            fos.close();
            Log.println(Log.ERROR, "DocumentacionActivity", "Fichero guardado...");

        } catch (Exception e) {
            Log.println(Log.ERROR, "DocumentacionActivity", "ERROR: " + e.toString());
            e.printStackTrace();
            // Un fichero vacío o a medio escribir no se abre ni se da por guardado
            file = null;
            snackbar = Snackbar.make(listado, "No se ha podido descargar el fichero.", Snackbar.LENGTH_INDEFINITE);
            snackbar.show();
        }

        // Sin fichero descargado no hay nada que abrir
        if (file == null) {
            return;
        }
        Log.println(Log.ERROR,"DocumentacionActivity","Nombre de fichero guardado: "+file.getName());
        // The suffix test is case-sensitive and needs no dot: report.pdf opens in a viewer, while
        // report.PDF only gets the saved-file message.
        if(file.exists() && file.getName().endsWith("pdf")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // FileProvider turns the file into a content URI under the packageName.provider
            // authority. getUriForFile throws IllegalArgumentException if no configured path
            // covers the Download folder.
            Uri uriFichero = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
            Log.println(Log.ERROR, "DocumentacionActivity", "uriFichero: " + uriFichero);
            intent.setDataAndType(uriFichero, "application/pdf");
            // Lets the viewer that receives this intent read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        }
        else {
            Snackbar.make(listado,"El fichero se ha guardado en la carpeta de descargas.",Snackbar.LENGTH_INDEFINITE).show();
        }
    }


    // Boton "Atras" del menu superior
    @Override
    public boolean onSupportNavigateUp() {
        // Returning true tells the support library that the up navigation was handled.
        onBackPressed();
        return true;
    }
}
