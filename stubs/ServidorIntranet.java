// Sustituto del servidor de la intranet de la empresa, que no se puede tener aquí: un servidor
// HTTPS pequeño en localhost que atiende las llamadas que hace la app (login, nóminas,
// notificaciones y documentos, vacaciones y perfil) con los datos de un fichero de texto que carga
// al arrancar y que guarda en memoria lo que la app cambia.
// Uso: java stubs/ServidorIntranet.java <puerto> <fichero de datos> <almacén PKCS12> <clave>

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.*;
import java.time.format.*;
import java.util.*;
import javax.net.ssl.*;

public class ServidorIntranet {

    // login -> {id, contraseña}
    static Map<String, String[]> usuarios = new HashMap<>();
    // id de usuario -> campos del perfil
    static Map<String, Map<String, Object>> perfiles = new HashMap<>();
    // {usuario, fecha, texto}
    static List<String[]> nominas = new ArrayList<>();
    // {usuario, opcion, identificador, uniqid, tipo, descripcion, fichero, texto}
    static List<String[]> documentos = new ArrayList<>();
    // id de usuario -> días de vacaciones del año
    static Map<String, Integer> dias = new HashMap<>();
    static List<String> tipos = new ArrayList<>();
    // {usuario, estado (aprobada o pendiente), tipo, desde, hasta}
    static List<String[]> vacaciones = new ArrayList<>();
    // cookie -> id de usuario
    static Map<String, String> sesiones = new HashMap<>();

    static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("d/M/uuuu").withResolverStyle(ResolverStyle.STRICT);

    public static void main(String[] args) throws Exception {
        // Cada línea del fichero es un registro con sus campos separados por '|'
        for (String linea : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
            if (linea.isBlank() || linea.startsWith("#")) continue;
            String[] c = linea.split("\\|");
            String[] resto = Arrays.copyOfRange(c, 1, c.length);
            switch (c[0]) {
                case "usuario": usuarios.put(c[2], new String[]{c[1], c[3]}); break;
                case "perfil": perfiles.computeIfAbsent(c[1], k -> new LinkedHashMap<>()).put(c[2], valorPerfil(c[2], c[3])); break;
                case "nomina": nominas.add(resto); break;
                case "documento": documentos.add(resto); break;
                case "dias": dias.put(c[1], Integer.parseInt(c[2])); break;
                case "tipo": tipos.add(c[1]); break;
                case "vacaciones": vacaciones.add(resto); break;
                default: throw new IllegalArgumentException("Registro desconocido: " + linea);
            }
        }
        KeyStore almacen = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[2])) {
            almacen.load(in, args[3].toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(almacen, args[3].toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        ServerSocket servidor = ssl.getServerSocketFactory().createServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("Servidor de la intranet en https://localhost:" + args[0] + "/intranet");
        while (true) {
            Socket s = servidor.accept();
            new Thread(() -> atender(s)).start();
        }
    }

    // El país y la provincia son códigos numéricos; el resto del perfil es texto
    static Object valorPerfil(String campo, String valor) {
        return campo.equals("pais") || campo.equals("provincia") ? Integer.valueOf(valor) : valor;
    }

    static void atender(Socket s) {
        try (s) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] peticion = leerLinea(in).split(" ");
            Map<String, String> cabeceras = new HashMap<>();
            for (String linea = leerLinea(in); !linea.isEmpty(); linea = leerLinea(in)) {
                int i = linea.indexOf(':');
                cabeceras.put(linea.substring(0, i).trim().toLowerCase(), linea.substring(i + 1).trim());
            }
            byte[] cuerpo = in.readNBytes(Integer.parseInt(cabeceras.getOrDefault("content-length", "0")));
            String[] destino = peticion[1].split("\\?", 2);
            String consulta = (destino.length > 1 ? destino[1] : "") + "&" + new String(cuerpo, StandardCharsets.UTF_8);
            Map<String, String> parametros = new HashMap<>();
            for (String par : consulta.split("&")) {
                String[] kv = par.split("=", 2);
                if (!kv[0].isEmpty()) {
                    parametros.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            String cookie = null;
            for (String trozo : cabeceras.getOrDefault("cookie", "").split(";")) {
                if (trozo.trim().startsWith("SID=")) cookie = trozo.trim();
            }
            Respuesta r;
            synchronized (ServidorIntranet.class) {
                r = responder(destino[0].replaceAll("/+", "/"), parametros, cookie);
            }
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + r.estado + (r.estado == 200 ? " OK" : " Not Found") + "\r\n" + r.cabeceras
                    + "Content-Type: " + r.tipo + "\r\nContent-Length: " + r.cuerpo.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(r.cuerpo);
            out.flush();
        } catch (Exception e) {
            System.err.println("Petición fallida: " + e);
        }
    }

    static String leerLinea(InputStream in) throws IOException {
        ByteArrayOutputStream linea = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) throw new EOFException();
            if (b != '\r') linea.write(b);
        }
        return linea.toString(StandardCharsets.ISO_8859_1);
    }

    static class Respuesta {
        int estado = 200;
        String tipo = "application/json; charset=UTF-8";
        String cabeceras = "";
        byte[] cuerpo;

        Respuesta(String texto) {
            cuerpo = texto.getBytes(StandardCharsets.UTF_8);
        }
    }

    static Respuesta resultado(String resultado, String mensaje) {
        return new Respuesta(json(mapa("result", resultado, "message", mensaje)));
    }

    static Respuesta noEncontrado() {
        Respuesta r = resultado("ERROR", "No encontrado");
        r.estado = 404;
        return r;
    }

    static Respuesta fichero(String nombre, String texto) {
        Respuesta r = new Respuesta("");
        r.cuerpo = nombre.endsWith(".pdf") ? pdf(texto) : texto.getBytes(StandardCharsets.UTF_8);
        r.tipo = nombre.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        r.cabeceras = "Content-Disposition: attachment; filename=" + nombre + "\r\n";
        return r;
    }

    static Respuesta responder(String ruta, Map<String, String> p, String cookie) {
        String pagina = ruta.replaceFirst("^/intranet/", "");
        if (pagina.equals("index_android.php")) {
            return login(p.getOrDefault("login", ""), p.getOrDefault("password", ""));
        }
        String usuario = sesiones.get(cookie);
        if (usuario == null) {
            // Sin sesión cada llamada contesta lo que comprueba quien la hace
            if (pagina.endsWith("almacenar_solicitud_vacaciones_android.php")) return resultado("ERROR", "Sesión caducada");
            if (p.containsKey("modificar")) return resultado("ERROR", "Sesion caducada");
            return new Respuesta("{\"login\": false}");
        }
        switch (pagina) {
            case "area_personal_intranet/nominas_intranet_android.php": {
                StringJoiner filas = new StringJoiner(",");
                for (int i = 0; i < nominas.size(); i++) {
                    if (nominas.get(i)[0].equals(usuario)) filas.add(nominas.get(i)[1] + ";nominas/" + i + ".pdf");
                }
                return new Respuesta(json(mapa("nominas", filas.toString())));
            }
            case "area_personal_intranet/notificaciones_android.php": {
                List<Object> lista = new ArrayList<>();
                for (String[] d : documentos) {
                    if (d[0].equals(usuario) && d[1].equals(p.get("opcion"))) {
                        lista.add(mapa("identificador", Integer.valueOf(d[2]), "uniqid", Integer.valueOf(d[3]),
                                "tipo", Integer.valueOf(d[4]), "usuario", Integer.valueOf(usuario), "descripcion", d[5]));
                    }
                }
                return new Respuesta(json(mapa("notificaciones", lista)));
            }
            case "area_personal_intranet/download_noticia.php":
            case "area_personal_intranet/download_noticia_android.php":
                for (String[] d : documentos) {
                    if (d[0].equals(usuario) && d[0].equals(p.get("usuario")) && d[2].equals(p.get("identificador"))
                            && d[3].equals(p.get("uniqid")) && d[4].equals(p.get("tipo"))) {
                        return fichero(d[6], d[7]);
                    }
                }
                return noEncontrado();
            case "area_personal_intranet/vacaciones_android.php":
                return new Respuesta(json(mapa("diasrestantes", diasRestantes(usuario), "tipos", tipos,
                        "aprobadas", filasVacaciones(usuario, "aprobada"), "pendientes", filasVacaciones(usuario, "pendiente"))));
            case "area_personal_intranet/almacenar_solicitud_vacaciones_android.php":
                return solicitarVacaciones(usuario, p);
            case "perfil_android.php":
                if (p.containsKey("modificar")) return actualizarPerfil(usuario, p);
                return new Respuesta(json(perfiles.get(usuario)));
            default:
                if (pagina.matches("area_personal_intranet/nominas/\\d+\\.pdf")) {
                    int n = Integer.parseInt(pagina.replaceAll("\\D", ""));
                    if (n < nominas.size() && nominas.get(n)[0].equals(usuario)) return fichero("nomina_" + n + ".pdf", nominas.get(n)[2]);
                }
                return noEncontrado();
        }
    }

    static Respuesta login(String login, String password) {
        String[] usuario = usuarios.get(login);
        if (login.isEmpty() || password.isEmpty()) return resultado("ERROR", "Introduzca el usuario y la contraseña");
        if (usuario == null || !usuario[1].equals(password)) return resultado("ERROR", "Usuario o contraseña incorrectos");
        String cookie = "SID=" + UUID.randomUUID().toString().replace("-", "");
        sesiones.put(cookie, usuario[0]);
        Respuesta r = new Respuesta(json(mapa("result", "CORRECTO", "user", usuario[0])));
        r.cabeceras = "Set-Cookie: " + cookie + "; path=/\r\n";
        return r;
    }

    static int diasLaborables(LocalDate desde, LocalDate hasta) {
        int n = 0;
        for (LocalDate d = desde; !d.isAfter(hasta); d = d.plusDays(1)) {
            if (d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY) n++;
        }
        return n;
    }

    // Los días del año menos los laborables de las solicitudes aprobadas y pendientes
    static int diasRestantes(String usuario) {
        int restantes = dias.getOrDefault(usuario, 0);
        for (String[] v : vacaciones) {
            if (v[0].equals(usuario)) restantes -= diasLaborables(LocalDate.parse(v[3], FECHA), LocalDate.parse(v[4], FECHA));
        }
        return restantes;
    }

    static List<Object> filasVacaciones(String usuario, String estado) {
        List<Object> filas = new ArrayList<>();
        for (String[] v : vacaciones) {
            if (v[0].equals(usuario) && v[1].equals(estado)) {
                LocalDate desde = LocalDate.parse(v[3], FECHA), hasta = LocalDate.parse(v[4], FECHA);
                filas.add(mapa("tipo", v[2], "desde", v[3], "hasta", v[4],
                        "diasnaturales", (int) (hasta.toEpochDay() - desde.toEpochDay() + 1), "diaslaborables", diasLaborables(desde, hasta)));
            }
        }
        return filas;
    }

    static Respuesta solicitarVacaciones(String usuario, Map<String, String> p) {
        if (!usuario.equals(p.get("user"))) return resultado("ERROR", "La solicitud no es del usuario de la sesión");
        LocalDate desde, hasta;
        try {
            desde = LocalDate.parse(p.getOrDefault("desde", ""), FECHA);
            hasta = LocalDate.parse(p.getOrDefault("hasta", ""), FECHA);
        } catch (DateTimeParseException e) {
            return resultado("ERROR", "Las fechas deben tener el formato d/m/aaaa");
        }
        if (desde.isAfter(hasta)) return resultado("ERROR", "La fecha de inicio es posterior a la de fin");
        if (!tipos.contains(p.get("tipos_descansos"))) return resultado("ERROR", "Tipo de descanso no válido");
        for (String[] v : vacaciones) {
            if (v[0].equals(usuario) && !desde.isAfter(LocalDate.parse(v[4], FECHA)) && !hasta.isBefore(LocalDate.parse(v[3], FECHA))) {
                return resultado("WARNING", "Las fechas se solapan con otra solicitud del " + v[3] + " al " + v[4]);
            }
        }
        int restantes = diasRestantes(usuario);
        if (diasLaborables(desde, hasta) > restantes) return resultado("ERROR", "Solo quedan " + restantes + " días de vacaciones");
        vacaciones.add(new String[]{usuario, "pendiente", p.get("tipos_descansos"), desde.format(FECHA), hasta.format(FECHA)});
        return resultado("CORRECTO", "Solicitud registrada");
    }

    static Respuesta actualizarPerfil(String usuario, Map<String, String> p) {
        // Nombre del parámetro enviado -> campo del perfil
        String[][] campos = {{"nombre", "nombre"}, {"apellidos", "apellidos"}, {"documento", "documento"}, {"sexo", "sexo"},
                {"direccion", "direccion"}, {"cp", "cp"}, {"localidad", "localidad"}, {"tfnpersonal", "tfnpersonal"},
                {"tfnempresa", "tfnempresa"}, {"email", "email"}, {"emailempresa", "emailempresa"},
                {"fechanacimiento", "fname"}, {"paises", "pais"}, {"provincia", "provincia"}};
        if (p.getOrDefault("nombre", "").isEmpty()) return resultado("ERROR", "El nombre es obligatorio");
        Map<String, Object> nuevo = new LinkedHashMap<>(perfiles.get(usuario));
        try {
            for (String[] c : campos) {
                if (p.containsKey(c[0])) nuevo.put(c[1], valorPerfil(c[1], p.get(c[0])));
            }
        } catch (NumberFormatException e) {
            return resultado("ERROR", "El país y la provincia deben ser códigos numéricos");
        }
        perfiles.put(usuario, nuevo);
        return resultado("CORRECTO", "Perfil actualizado");
    }

    static Map<String, Object> mapa(Object... claveValor) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < claveValor.length; i += 2) m.put((String) claveValor[i], claveValor[i + 1]);
        return m;
    }

    static String json(Object o) {
        if (o instanceof Map) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) j.add(json(e.getKey()) + ":" + json(e.getValue()));
            return j.toString();
        }
        if (o instanceof List) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            for (Object e : (List<?>) o) j.add(json(e));
            return j.toString();
        }
        if (o instanceof Number) return o.toString();
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : ((String) o).toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }

    // Un PDF de una página con el texto dado, en Helvetica con codificación WinAnsi
    static byte[] pdf(String texto) {
        String contenido = "BT /F1 14 Tf 50 780 Td (" + texto.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj ET";
        String[] objetos = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica/Encoding/WinAnsiEncoding>>",
                "<</Length " + contenido.getBytes(StandardCharsets.ISO_8859_1).length + ">>\nstream\n" + contenido + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objetos.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objetos.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objetos[i]).append("\nendobj\n");
        }
        int inicioXref = pdf.length();
        pdf.append(xref).append("trailer\n<</Size ").append(objetos.length + 1).append("/Root 1 0 R>>\nstartxref\n")
                .append(inicioXref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
