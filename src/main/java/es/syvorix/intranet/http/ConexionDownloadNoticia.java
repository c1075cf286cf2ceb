package es.syvorix.intranet.http;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import es.syvorix.intranet.almacenamiento.CookieDBHelper;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Esta clase gestiona la descarga de un fichero de una noticia desde el servidor
 */
public class ConexionDownloadNoticia extends AsyncTask {

    volatile boolean running = false;
    boolean cookie = false;
    Context context;
    String paginaConexion;
    /**
     * Raw body bytes. This is null when no cookie is stored, the request throws or the status is
     * not 200.
     */
    byte[] respuesta;
    String opcionesAdicionales;
    /**
     * This is null when the response has no Content-Disposition header.
     */
    String nombreFichero;
    int usuario;


    public ConexionDownloadNoticia(Context context, String paginaConexion, String opcionesAdicionales){
        this.context = context;
        this.paginaConexion = paginaConexion;
        this.opcionesAdicionales = opcionesAdicionales;
        cookie = false;
        this.running = true;
    }


    @Override
    protected Object doInBackground(Object[] objects) {
        try {
            // Obtenemos la cookie de la BD
            CookieDBHelper cdh = new CookieDBHelper(context);

            HttpClient httpClient = new DefaultHttpClient();
            String urlCompleta = Datos.URL + "/" + paginaConexion + "?android=true";
            if(opcionesAdicionales != null) {
                // Se añaden las opciones adicionales. El caracter & precedente no debe incluirse en las opciones
                urlCompleta += "&" + opcionesAdicionales;
            }
            Log.println(Log.ERROR, "ConexionDownloadNoticia", "************** " + urlCompleta +"******************");
            HttpPost request = new HttpPost(urlCompleta);

            if(cdh.getCookie() != null){
                cookie = true;
                // The user must be numeric, as in Conexion. Otherwise parseInt throws and the
                // download ends in the catch block.
                usuario = Integer.parseInt(cdh.getUser());
                request.setHeader("Cookie", cdh.getCookie());
                // Hacemos la llamada al servidor con la cookie
                HttpResponse response = httpClient.execute(request);
                int connectionStatusCode = response.getStatusLine().getStatusCode();
                Log.println(Log.ERROR, "ConexionDownloadNoticia", "*********************************");

                // El nombre del fichero se toma de la cabecera Content-Disposition
                Header[] cabeceras = response.getAllHeaders();
                // Header names are compared case-sensitively. If several Content-Disposition
                // headers arrive, the last one sets the name.
                for(int i = 0; i < cabeceras.length ; i++){
                    if(cabeceras[i].getName().equals("Content-Disposition")){
                        // The name is whatever follows the last '='. For example, attachment;
                        // filename=informe.pdf gives informe.pdf, and a quoted value keeps its
                        // quotes.
                        String[] campos = cabeceras[i].getValue().split("=");
                        nombreFichero = campos[campos.length-1];
                        Log.println(Log.ERROR, "ConexionDownloadNoticia", "*********** " + nombreFichero);
                    }
                    Log.println(Log.ERROR, "ConexionDownloadNoticia", "Nombre: " + cabeceras[i].getName() + "; Valor: " + cabeceras[i].getValue());
                }
                HttpEntity entity = response.getEntity();

                // Almacenamos la respuesta
                respuesta = EntityUtils.toByteArray(entity);

                // TODO ¿Cómo dejo logueada la sesión?

                if (connectionStatusCode == HttpStatus.SC_OK) {
                    Log.println(Log.ERROR, "ConexionDownloadNoticia", "**********************************");
                    Log.println(Log.ERROR, "ConexionDownloadNoticia", "Ok, 200");
                    // This logs the array reference, not its contents.
                    Log.println(Log.ERROR, "ConexionDownloadNoticia", "Respuesta: " + respuesta.toString());
                } else {
                    // Una página de error no es el fichero: no hay nada que guardar
                    respuesta = null;
                }
            }
            else {
                cookie = false;
                Log.println(Log.ERROR, "ConexionDownloadNoticia", "No hay cookie guardada en la base de datos");
                respuesta = null;
            }
            // onPostExecute clears this flag too. Clearing it here makes completion visible to
            // callers that poll from another thread.
            running = false;
        } catch (Exception e) {
            Log.println(Log.ERROR, "ConexionDownloadNoticia", "Error: " + e.toString());
            e.printStackTrace();
            running = false;
        }
        return this;
    }


    public byte[] getRespuesta(){
        return respuesta;
    }


    public int getUsuario(){
        return usuario;
    }

    public String getNombreFichero(){
        return nombreFichero;
    }

    @Override
    protected void onPostExecute(Object obj){
        // se ha ejecutado el post, por lo tanto hay que indicar que ha finalizado
        running = false;
    }


    public boolean isRunning(){
        return this.running;
    }


    public boolean hasCookie(){
        return this.cookie;
    }


}
