package es.syvorix.intranet.http;

/**
 * En esta clase se guardan las direcciones a las que se accede para hacer el login y
 * otras funcionalidades similares
 */
public class Datos {

    // URL del servidor de la intranet
    static String URL = "https://intranet.example/intranet";


    public Datos(){}
}
