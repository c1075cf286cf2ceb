/*
 * Shows the signed-in user's approved and pending leave periods, fetched from the intranet server,
 * and lets the user request a new period. Each load goes through actualizarListadoVacaciones,
 * which starts a Conexion and waits for it to finish. It then fills the leave-type spinner,
 * rebuilds both tables and stores each row's details in parallel arrays that mostrarDatos later
 * reads by row index. The first press of the request button shows the hidden form. Later presses
 * validate the two picked dates, send a SolicitudVacaciones, wait for it, report the outcome and
 * reload the lists. The date fields share one DatePickerDialog, and the solicitarInicio flag tells
 * onDateSet which field to fill.
 */
package es.syvorix.intranet;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import es.syvorix.intranet.http.Conexion;
import es.syvorix.intranet.http.SolicitudVacaciones;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity itself is the date-set listener for pedirFecha's picker and the item listener for
 * the spinner, so both callbacks arrive here.
 */
public class VacacionesActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, AdapterView.OnItemSelectedListener{
	/**
	 * Set from the server's diasrestantes value on each refresh; onCreate reads it once, after the
	 * first refresh, to build the remaining-days message.
	 */
	int diasRestantes;
	LinearLayout listadoVacacionesLinearLayout;
	LinearLayout inicioLinearLayout, finLinearLayout, tipoLinearLayout;
	EditText fechaInicioEditText, fechaFinEditText;
	TableLayout aprobadasTableLayout, pendientesTableLayout;
	Button solicitarButton;
	Spinner spinner;
	Calendar calendar;
	/**
	 * Stays null until the spinner reports a selection; solicitarVacaciones then falls back to the
	 * spinner's currently selected item.
	 */
	String tipoDescansos = null;
	/**
	 * Parallel arrays, one slot per row of the approved table and indexed by that row's position;
	 * rebuilt on each refresh with the length of the aprobadas JSON array.
	 */
	String[] tipoAprobadasArray, desdeAprobadasArray, hastaAprobadasArray, naturalesAprobadasArray, laborablesAprobadasArray;
	/**
	 * Same layout as the approved arrays, filled from the pendientes JSON array and read by
	 * mostrarDatos when its second argument is false.
	 */
	String[] tipoPendientesArray, desdePendientesArray, hastaPendientesArray, naturalesPendientesArray, laborablesPendientesArray;
	AlertDialog.Builder builder;
	/**
	 * Holds whichever dialog was shown most recently: the remaining-days dialog or a detail dialog
	 * from mostrarDatos; a refresh that meets an ERROR key dismisses it.
	 */
	Dialog dialog;
	/**
	 * Today's date, captured once in onCreate; every date picker opens at it. The month is
	 * zero-based, as Calendar returns it and DatePickerDialog expects it.
	 */
	int año, mes, dia;
	/**
	 * Tells onDateSet which field receives the picked date; each field's click listener sets it
	 * just before opening the picker.
	 */
	boolean solicitarInicio = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vacaciones);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("Vacaciones");
		actionBar.setSubtitle("Intranet");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		
		inicioLinearLayout = findViewById(R.id.inicioLinear);
		finLinearLayout = findViewById(R.id.finLinear);
		tipoLinearLayout = findViewById(R.id.tipoLinear);
		// The request form rows start hidden; the first press of the request button reveals them.
		inicioLinearLayout.setVisibility(LinearLayout.GONE);
		finLinearLayout.setVisibility(LinearLayout.GONE);
		tipoLinearLayout.setVisibility(LinearLayout.GONE);
		
		spinner = findViewById(R.id.spinner);
		// The listener is registered before actualizarListadoVacaciones gives the spinner its
		// adapter, so selections from the loaded types reach onItemSelected.
		spinner.setOnItemSelectedListener(this);
		
		aprobadasTableLayout = findViewById(R.id.aprobadasTabla);
		pendientesTableLayout = findViewById(R.id.pendientesTabla);
		
		// Must run before the dialog is built, because the message below concatenates
		// diasRestantes at build time. It returns only after the server call has finished.
		actualizarListadoVacaciones();
		
		builder = new AlertDialog.Builder(this);
		builder.setMessage("Días restantes de vacaciones: " + diasRestantes)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id){
						Log.println(Log.ERROR, "VacacionesActivity", "Ha aceptado la cantidad de vacaciones");
					}
				});
		// Kept in the field so a later refresh that finds an ERROR key can dismiss it.
		dialog = builder.create();
		dialog.show();
		
		calendar = Calendar.getInstance();
		año = calendar.get(Calendar.YEAR);
		mes = calendar.get(Calendar.MONTH);
		dia = calendar.get(Calendar.DAY_OF_MONTH);
		
		solicitarButton = findViewById(R.id.solicitarButton);
		solicitarButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				solicitarVacaciones();
			}
		});
		
		listadoVacacionesLinearLayout = findViewById(R.id.listadoVacaciones);
		fechaInicioEditText = findViewById(R.id.inicioFechaEditText);
		fechaFinEditText = findViewById(R.id.finFechaEditText);
		// The field cannot take focus (set further down), so a tap reaches this listener. It hides
		// any open keyboard and opens the picker for the start date.
		fechaInicioEditText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				solicitarInicio = true;
				pedirFecha();
			}
		});
		fechaFinEditText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				solicitarInicio = false;
				pedirFecha();
			}
		});
		
		fechaInicioEditText.clearFocus();
		fechaInicioEditText.setFocusable(false);
		// With focus disabled, neither date field opens the keyboard, and their text can only come
		// from onDateSet.
		fechaFinEditText.setFocusable(false);
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		fechaInicioEditText.clearFocus();
		// Moves focus to the button so neither date field starts out selected.
		solicitarButton.requestFocus();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Screen width in pixels; used as the minimum width of both tables so they span the
		// display even when their columns are narrow.
		int anchoPantalla = displayMetrics.widthPixels;
		aprobadasTableLayout.setMinimumWidth(anchoPantalla);
		pendientesTableLayout.setMinimumWidth(anchoPantalla);
		Log.println(Log.ERROR, "VacacionesActivity", "Ancho de la tabla aprobadas: " + aprobadasTableLayout.getWidth());
		Log.println(Log.ERROR, "VacacionesActivity", "Ancho de la tabla pendientes: " + pendientesTableLayout.getWidth());
	}
	
	/**
	 * The picker's month is zero-based, hence +1. The text has no zero padding, for example
	 * 5/3/2025, which SimpleDateFormat still parses with the dd/MM/yyyy pattern used by
	 * compararFechas.
	 */
	public void onDateSet(DatePicker view, int year, int month, int day){
		Log.println(Log.ERROR, "VacacionesActivity", "Fecha: " + day + "/" + (month + 1) + "/" + year);
		if(solicitarInicio){
			fechaInicioEditText.setText(day + "/" + (month + 1) + "/" + year);
		}else{
			fechaFinEditText.setText(day + "/" + (month + 1) + "/" + year);
		}
	}
	
	/**
	 * Works in two phases. While the form is hidden, a press only reveals it. Once it is visible,
	 * a press validates the dates, sends the request and handles the reply.
	 */
	private void solicitarVacaciones(){
		if(inicioLinearLayout.getVisibility() == LinearLayout.GONE){
			inicioLinearLayout.setVisibility(LinearLayout.VISIBLE);
			finLinearLayout.setVisibility(LinearLayout.VISIBLE);
			tipoLinearLayout.setVisibility(LinearLayout.VISIBLE);
		}else{
			// The "select both dates" snackbar appears only when both fields are empty; the date
			// comparison below handles every other case.
			if(fechaInicioEditText.getText().toString().length() == 0 && fechaFinEditText.getText().toString().length() == 0){
				Snackbar.make(listadoVacacionesLinearLayout, "Hay que seleccionar fecha de inicio y fin", Snackbar.LENGTH_INDEFINITE)
						.setAction("Aceptar", new View.OnClickListener(){
							@Override
							public void onClick(View view){
								Log.println(Log.ERROR, "VacacionesActivity", "Cerrar el snackbar");
							}
						}).show();
			}else{
				String fechaInicioString = fechaInicioEditText.getText().toString().trim();
				String fechaFinString = fechaFinEditText.getText().toString().trim();
				// compararFechas returns false both when the end comes before the start and when
				// either date fails to parse, so both cases show this message.
				if(!compararFechas(fechaInicioString, fechaFinString)){
					Snackbar.make(listadoVacacionesLinearLayout, "Las vacaciones tienen que empezar antes de terminar", Snackbar.LENGTH_INDEFINITE)
							.setAction("Aceptar", new View.OnClickListener(){
								@Override
								public void onClick(View view){
									Log.println(Log.ERROR, "VacacionesActivity", "Cerrar el snackbar");
								}
							}).show();
				}else{
					Log.println(Log.ERROR, "VacacionesActivity", "Comienzo de las vacaciones: " + fechaInicioString);
					Log.println(Log.ERROR, "VacacionesActivity", "Fin de las vacaciones: " + fechaFinString);
					// Fallback for when the spinner never reported a selection.
					if(tipoDescansos == null){
						tipoDescansos = (String)spinner.getSelectedItem();
					}
					final SolicitudVacaciones solicitudVacaciones = new SolicitudVacaciones(tipoDescansos, fechaInicioString, fechaFinString, this);
					solicitudVacaciones.execute();
					// Polls the request every 500 ms. Object.wait must be called while holding the
					// object's monitor, hence the synchronized block on this. The method does not
					// continue until the request stops running.
					while(solicitudVacaciones.isRunning()){
						Log.println(Log.ERROR, "LoginActivity", "Esperando a que termine la solicitud de vacaciones...");
						try{
							synchronized(this){
								wait(500);
							}
						}catch(Exception e){
							Log.println(Log.ERROR, "ERROR", "ERROR: " + e.toString());
							e.printStackTrace();
						}
					}
					// A warning is checked before an error. After a warning is acknowledged, the
					// lists reload; after an error, the activity closes only when the message is
					// exactly "Sesion caducada".
					if(solicitudVacaciones.hasWarning()){
						Log.println(Log.ERROR, "VacacionesActivity", "ATENCIÓN, " + solicitudVacaciones.getMessage());
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage("ATENCIÓN: " + solicitudVacaciones.getMessage())
								.setCancelable(false)
								.setPositiveButton("OK", new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int id){
										Log.println(Log.ERROR, "VacacionesActivity", "Ha aceptado las alertas del warning");
										actualizarListadoVacaciones();
									}
								});
						AlertDialog dialog = builder.create();
						dialog.show();
					}else if(solicitudVacaciones.hasError()){
						Log.println(Log.ERROR, "VacacionesActivity", "ERROR, " + solicitudVacaciones.getMessage());
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage("ERROR: " + solicitudVacaciones.getMessage())
								.setCancelable(false)
								.setPositiveButton("OK", new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int id){
										Log.println(Log.ERROR, "VacacionesActivity", "Ha aceptado las alertas del error");
										if(solicitudVacaciones.getMessage().equals("Sesion caducada")){
											finish();
										}
									}
								});
						AlertDialog dialog = builder.create();
						dialog.show();
					}else if(!solicitudVacaciones.hasError() && !solicitudVacaciones.hasWarning()){
						Toast.makeText(this, "Se han solcitado las vacaciones correctamente", Toast.LENGTH_LONG).show();
						actualizarListadoVacaciones();
					}
				}
			}
		}
	}
	
	/**
	 * Clears both tables first, so calling this again after a request rebuilds them rather than
	 * appending duplicate rows.
	 */
	private void actualizarListadoVacaciones(){
		
		aprobadasTableLayout.removeAllViews();
		pendientesTableLayout.removeAllViews();
		
		Conexion conexion = new Conexion(getApplicationContext(), "area_personal_intranet/vacaciones_android.php", null);
		conexion.execute();
		try{
			// Same 500 ms polling as in solicitarVacaciones; the response is read only after the
			// connection stops running.
			while(conexion.isRunning()){
				synchronized(this){
					wait(500);
				}
			}
			JSONObject json = null;
			try{
				// If the response is not a JSON object, the constructor throws: a toast appears,
				// finish is called, json stays null, and the null check below returns.
				json = new JSONObject(conexion.getRespuesta());
				try{
					// An expired session is detected by the raw response's text prefix, not by a
					// parsed key.
					if(conexion.getRespuesta().startsWith("{\"error\": \"Sesion caducada")){
						Toast.makeText(this, "Sesión caducada", Toast.LENGTH_LONG).show();
						finish();
					}
				}catch(Exception jsonError){
					Toast.makeText(this, "ERROR", Toast.LENGTH_LONG).show();
					finish();
				}
			}catch(Exception errorArray){
				Toast.makeText(this, "ERROR", Toast.LENGTH_LONG).show();
				finish();
			}
			if(json == null){
				Toast.makeText(this, "ERROR", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			// isNull is true both for a missing key and for a JSON null, so this branch runs only
			// when ERROR holds a value.
			if(!json.isNull("ERROR")){
				Toast.makeText(this, "ERROR, " + json.getString("ERROR"), Toast.LENGTH_LONG).show();
				// On the first load from onCreate the dialog does not exist yet
				if(dialog != null){
					dialog.dismiss();
				}
				finish();
			}
			
			// This and the getJSONArray calls below throw when a key is missing; the outer catch
			// logs the exception and leaves the tables as far as they were built.
			diasRestantes = json.getInt("diasrestantes");
			
			JSONArray jsonTipos = json.getJSONArray("tipos");
			
			// Spinner Drop down elements
			List<String> categories = new ArrayList<String>();
			// Types keep the server's order, so spinner position i shows tipos[i].
			for(int i = 0; i < jsonTipos.length(); i++){
				categories.add(jsonTipos.getString(i));
			}
			
			// Creating adapter for spinner
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
			
			// Drop down layout style
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			
			// attaching data adapter to spinner
			spinner.setAdapter(dataAdapter);
			
			// Header row with white, larger text on colorPrimary; it is added before the data
			// rows, so it stays at the top.
			TableRow cabeceraTableRow = new TableRow(this);
			cabeceraTableRow.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
			TextView tipoCabeceraTextView = new TextView(this);
			TextView desdeCabeceraTextView = new TextView(this);
			TextView hastaCabeceraTextView = new TextView(this);
			tipoCabeceraTextView.setText("Tipo");
			desdeCabeceraTextView.setText("Desde");
			hastaCabeceraTextView.setText("Hasta");
			tipoCabeceraTextView.setPadding(10, 10, 10, 10);
			desdeCabeceraTextView.setPadding(10, 10, 10, 10);
			hastaCabeceraTextView.setPadding(10, 10, 10, 10);
			tipoCabeceraTextView.setTextColor(Color.WHITE);
			desdeCabeceraTextView.setTextColor(Color.WHITE);
			hastaCabeceraTextView.setTextColor(Color.WHITE);
			tipoCabeceraTextView.setTextSize(20);
			desdeCabeceraTextView.setTextSize(20);
			hastaCabeceraTextView.setTextSize(20);
			cabeceraTableRow.addView(tipoCabeceraTextView);
			cabeceraTableRow.addView(desdeCabeceraTextView);
			cabeceraTableRow.addView(hastaCabeceraTextView);
			aprobadasTableLayout.addView(cabeceraTableRow);
			// Alternates row shading: the first data row keeps the default background, the second
			// gets colorPrimaryDark, and so on.
			boolean par = false;
			JSONArray jsonVacacionesAprobadas = json.getJSONArray("aprobadas");
			tipoAprobadasArray = new String[jsonVacacionesAprobadas.length()];
			desdeAprobadasArray = new String[jsonVacacionesAprobadas.length()];
			hastaAprobadasArray = new String[jsonVacacionesAprobadas.length()];
			naturalesAprobadasArray = new String[jsonVacacionesAprobadas.length()];
			laborablesAprobadasArray = new String[jsonVacacionesAprobadas.length()];
			for(int i = 0; i < jsonVacacionesAprobadas.length(); i++){
				JSONObject linea = jsonVacacionesAprobadas.getJSONObject(i);
				TextView tipoTextView = new TextView(this);
				TextView desdeTextView = new TextView(this);
				TextView hastaTextView = new TextView(this);
				tipoTextView.setText(linea.getString("tipo"));
				desdeTextView.setText(linea.getString("desde"));
				hastaTextView.setText(linea.getString("hasta"));
				tipoAprobadasArray[i] = linea.getString("tipo");
				desdeAprobadasArray[i] = linea.getString("desde");
				hastaAprobadasArray[i] = linea.getString("hasta");
				naturalesAprobadasArray[i] = linea.getString("diasnaturales");
				laborablesAprobadasArray[i] = linea.getString("diaslaborables");
				tipoTextView.setPadding(20, 20, 20, 20);
				desdeTextView.setPadding(20, 20, 20, 20);
				hastaTextView.setPadding(20, 20, 20, 20);
				tipoTextView.setTextColor(Color.BLACK);
				desdeTextView.setTextColor(Color.BLACK);
				hastaTextView.setTextColor(Color.BLACK);
				tipoTextView.setTextSize(15);
				desdeTextView.setTextSize(15);
				hastaTextView.setTextSize(15);
				TableRow lineaTableRow = new TableRow(this);
				if(par){
					lineaTableRow.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
				}
				par = !par;
				lineaTableRow.addView(tipoTextView);
				lineaTableRow.addView(desdeTextView);
				lineaTableRow.addView(hastaTextView);
				// The id encodes the row index: row 3 gets id 1003, and mostrarDatos takes it
				// modulo 1000 to get back to 3.
				lineaTableRow.setId(i + 1000);
				lineaTableRow.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						int linea = v.getId();
						mostrarDatos(linea, true);
					}
				});
				aprobadasTableLayout.addView(lineaTableRow);
			}
			// Pending table header, built like the approved one but with size 15 text.
			TableRow cabeceraPendienteTableRow = new TableRow(this);
			cabeceraPendienteTableRow.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
			TextView tipoCabeceraPendienteTextView = new TextView(this);
			TextView desdeCabeceraPendienteTextView = new TextView(this);
			TextView hastaCabeceraPendienteTextView = new TextView(this);
			tipoCabeceraPendienteTextView.setText("Tipo");
			desdeCabeceraPendienteTextView.setText("Desde");
			hastaCabeceraPendienteTextView.setText("Hasta");
			tipoCabeceraPendienteTextView.setPadding(10, 10, 10, 10);
			desdeCabeceraPendienteTextView.setPadding(10, 10, 10, 10);
			hastaCabeceraPendienteTextView.setPadding(10, 10, 10, 10);
			tipoCabeceraPendienteTextView.setTextColor(Color.WHITE);
			desdeCabeceraPendienteTextView.setTextColor(Color.WHITE);
			hastaCabeceraPendienteTextView.setTextColor(Color.WHITE);
			tipoCabeceraPendienteTextView.setTextSize(15);
			desdeCabeceraPendienteTextView.setTextSize(15);
			hastaCabeceraPendienteTextView.setTextSize(15);
			cabeceraPendienteTableRow.addView(tipoCabeceraPendienteTextView);
			cabeceraPendienteTableRow.addView(desdeCabeceraPendienteTextView);
			cabeceraPendienteTableRow.addView(hastaCabeceraPendienteTextView);
			pendientesTableLayout.addView(cabeceraPendienteTableRow);
			// Restarts the shading so the first pending row is unshaded, as in the approved table.
			par = false;
			JSONArray jsonVacacionesPendientes = json.getJSONArray("pendientes");
			tipoPendientesArray = new String[jsonVacacionesPendientes.length()];
			desdePendientesArray = new String[jsonVacacionesPendientes.length()];
			hastaPendientesArray = new String[jsonVacacionesPendientes.length()];
			naturalesPendientesArray = new String[jsonVacacionesPendientes.length()];
			laborablesPendientesArray = new String[jsonVacacionesPendientes.length()];
			for(int i = 0; i < jsonVacacionesPendientes.length(); i++){
				JSONObject linea = jsonVacacionesPendientes.getJSONObject(i);
				Log.println(Log.ERROR, "VacacionesActivity", "Vacaciones pendientes " + i + ": " + linea);
				TextView tipoTextView = new TextView(this);
				TextView desdeTextView = new TextView(this);
				TextView hastaTextView = new TextView(this);
				tipoTextView.setText(linea.getString("tipo"));
				desdeTextView.setText(linea.getString("desde"));
				hastaTextView.setText(linea.getString("hasta"));
				tipoPendientesArray[i] = linea.getString("tipo");
				desdePendientesArray[i] = linea.getString("desde");
				hastaPendientesArray[i] = linea.getString("hasta");
				naturalesPendientesArray[i] = linea.getString("diasnaturales");
				laborablesPendientesArray[i] = linea.getString("diaslaborables");
				tipoTextView.setPadding(20, 20, 20, 20);
				desdeTextView.setPadding(20, 20, 20, 20);
				hastaTextView.setPadding(20, 20, 20, 20);
				tipoTextView.setTextColor(Color.BLACK);
				desdeTextView.setTextColor(Color.BLACK);
				hastaTextView.setTextColor(Color.BLACK);
				tipoTextView.setTextSize(15);
				desdeTextView.setTextSize(15);
				hastaTextView.setTextSize(15);
				TableRow lineaTableRow = new TableRow(this);
				if(par){
					lineaTableRow.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
				}
				par = !par;
				lineaTableRow.addView(tipoTextView);
				lineaTableRow.addView(desdeTextView);
				lineaTableRow.addView(hastaTextView);
				// Pending rows use an offset of 2000: id 2003 becomes 3 in the listener, and
				// mostrarDatos's modulo 1000 leaves it at 3. Both mappings recover the index while
				// it is below 1000.
				lineaTableRow.setId(i + 2000);
				lineaTableRow.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						int linea = v.getId() % 2000;
						mostrarDatos(linea, false);
					}
				});
				pendientesTableLayout.addView(lineaTableRow);
			}
		}catch(Exception e){
			Log.println(Log.ERROR, "MainActivity", "ERROR, " + e.toString());
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Builds a detail dialog from the stored arrays for one row; aprobadas selects the approved or
	 * the pending set.
	 */
	private void mostrarDatos(int linea, boolean aprobadas){
		// Strips the 1000 offset added to approved row ids; already-reduced pending indexes below
		// 1000 pass through unchanged.
		linea = linea % 1000;
		builder = new AlertDialog.Builder(this);
		if(aprobadas){
			builder.setMessage(
					"Tipo: " + tipoAprobadasArray[linea] +
					"\nDesde: " + desdeAprobadasArray[linea] +
					"\nHasta: " + hastaAprobadasArray[linea] +
					"\nDías naturales: " + naturalesAprobadasArray[linea] +
					"\nDías laborables: " + laborablesAprobadasArray[linea]);
		}else{
			builder.setMessage(
					"Tipo: " + tipoPendientesArray[linea] +
							"\nDesde: " + desdePendientesArray[linea] +
							"\nHasta: " + hastaPendientesArray[linea] +
							"\nDías naturales: " + naturalesPendientesArray[linea] +
							"\nDías laborables: " + laborablesPendientesArray[linea]);
		}
		
		builder.setTitle("Información ampliada")
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id){
						Log.println(Log.ERROR, "VacacionesActivity", "Cerrar la información ampliada");
					}
				});
		// Replaces the shared dialog field, so a later refresh error dismisses this detail dialog
		// instead.
		dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Returns true when both strings parse as dd/MM/yyyy and the start is not after the end; any
	 * other outcome leaves ok false.
	 */
	private boolean compararFechas(String inicio, String fin){
		boolean ok = false;
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
		try{
			Date festivoInicio = simpleDateFormat.parse(inicio);
			long milisegundosInicio = festivoInicio.getTime();
			Date festivoFin = simpleDateFormat.parse(fin);
			long milisegundosFin = festivoFin.getTime();
			// The month is read separately as the second slash-separated field; this works because
			// both strings have already parsed.
			int mesInicio = Integer.parseInt(inicio.split("/")[1]);
			int mesFin = Integer.parseInt(fin.split("/")[1]);
			// When the month numbers differ and the start month is smaller, the start must also not
			// be after the end, so a later year is refused. Otherwise the full parsed times decide.
			// For example, 15/03 to 10/04 passes the month branch, and 10/12/2024 to 05/01/2025
			// passes through the millisecond branch. Equal dates pass because both checks use <=.
			if(mesInicio != mesFin && mesInicio <= mesFin && milisegundosInicio <= milisegundosFin){
				Log.println(Log.ERROR, "VacacionesActivity", "inicio != fin *** " + mesInicio + " != " + mesFin);
				ok = true;
			}else if(milisegundosInicio <= milisegundosFin){
				ok = true;
			}else{
				Log.println(Log.ERROR, "VacacionesActivity", "Vacaciones desde " + inicio + " hasta " + fin);
				Log.println(Log.ERROR, "VacacionesActivity", "Vacaciones desde " + milisegundosInicio + " hasta " + milisegundosFin);
			}
		}catch(Exception e){
			Log.println(Log.ERROR, "VacacionesActivity", "Error en el formato de la fecha");
			Log.println(Log.ERROR, "VacacionesActivity", "ERROR, " + e.toString());
			e.printStackTrace();
		}
		return ok;
	}
	
	/**
	 * Opens a picker at today's date with this activity as the callback; the result goes to
	 * whichever field solicitarInicio selects.
	 */
	private void pedirFecha(){
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, this, año, mes, dia);
		datePickerDialog.show();
	}
	
	@Override
	public boolean onSupportNavigateUp(){
		onBackPressed();
		return true;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Keeps the chosen type string so solicitarVacaciones sends it instead of reading the
		// spinner again.
		tipoDescansos = (String)parent.getItemAtPosition(position);
		Log.println(Log.ERROR, "VacacionesActivity", "Se ha seleccionado el tipo: " + tipoDescansos);
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		Log.println(Log.ERROR, "VacacionesActivity", "No se ha seleccionado nada en el spinner");
	}
}
