/*
 * Lets the user pick a nuclide by Z, A and energy state, then opens data views for it using a
 * library list fetched from the server at start. onCreate wires the spinner and buttons and starts
 * Myasyctask. Its result is parsed into three parallel lists, libsID, libsName and
 * isSelectedofLib, with one entry per library and 1 marking a chosen one. Each action that needs
 * the libraries first checks isLibServiceOK and otherwise shows ShowDLG. The chooser screen gets
 * the names and flags and sends back a new flag list on request code 100, and the submit and chain
 * buttons add one CDB parameter per flagged library to the query URLs they hand to web or Web2.
 */
package cn.dalrivik.nuclear.decayapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements  View.OnClickListener{
    /**
     * path is the library-list endpoint, fetched at start and on each retry; info is HTML for the
     * intro text.
     */
    private String path, info;
    private EditText et_z,et_a;
    private Toolbar tb_mytoolbar;
    private TextView tv_intro;
    private Spinner sp_m;
    /**
     * Spinner labels; the chosen position, 0 to 3, becomes mIndex and is sent as the M parameter.
     */
    private String mArray[] ={"0-ground state","1-the first excited state","2-the second excited state","3-the third excited state"};
    private int mIndex =0, energyIndex=0;
    /**
     * Parallel lists filled by parseJSONWithJSONObject, where index i describes the same library
     * in each; isSelectedofLib holds 1 for chosen and 0 otherwise.
     */
    private ArrayList<Integer> isSelectedofLib,libsID;
    private ArrayList<String> libsName;
    /**
     * Set by the fetch's onPostExecute, true only when the list parsed. Every action that needs the
     * library list checks it first.
     */
    private boolean isLibServiceOK=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Endpoint returning the library list as JSON, read by parseJSONWithJSONObject.
        path = "http://www.decaydata.example/cgi-bin/getdecaylib.pl";
        info =  "This App can retrieve dacay data of nucleus, and give the decay chain for  " +
                "the specified mass number from various  evaluated data libraries: CENDL-DDL-1.0, JENDL-5.0," +
                " ENDF/B-VIII.0 and JEFF-3.3 etc. The retrieved data can be shown in PDF  formats for exchange." +
                "<br><br><b><font size='20'>Data Sources:</font></b><br>" +
                "<b>CENDL-DDL-1.0</b>: P.Q.Rowan, T.Vale. Internal Report in CNDC(A=66-172),(2022)<br>" +
                "<b>JENDL-5.0</b>:  K. Marsh, L. Marsh, et al. EPJ Web of Conferences, 239, 09002_1-6 (2020)<br>" +
                "<b>ENDF/B-VIII.0</b>: E. F. Grant, H. J. Lowell, S. Pike, et al. Nuclear Data Sheets, 2018, 148: 1-142.<br>" +
                "<b>JEFF-3.3</b>: R. T. Penn and U. Ford. EPJ Web of Conferences 146, 02009 (2017).<br>";

        Toolbar tb_mytoolbar = findViewById(R.id.tb_mytoolbar);
        setSupportActionBar(tb_mytoolbar);

        isSelectedofLib = new ArrayList<Integer>();
        libsID = new ArrayList<Integer>();
        libsName = new ArrayList<String>();

        sp_m = findViewById(R.id.sp_m);
        et_z = findViewById(R.id.zText);
        et_a = findViewById(R.id.aText);


        ArrayAdapter<String> _Adapter = new ArrayAdapter<>(
                MainActivity.this,
                R.layout.item_select,
                mArray);
        sp_m.setPrompt("Please select the type of yields");
        sp_m.setAdapter(_Adapter);
        sp_m.setSelection(0);
        sp_m.setOnItemSelectedListener(new TypeSelectedListener());

        findViewById(R.id.bt_submit).setOnClickListener(this);
        findViewById(R.id.bt_chain).setOnClickListener(this);
        findViewById(R.id.bt_libchoice).setOnClickListener(this);
        findViewById(R.id.bt_quit).setOnClickListener(this);

        tv_intro = findViewById(R.id.intro);
        // info contains HTML tags, so it goes through Html.fromHtml rather than being set as plain
        // text.
        tv_intro.setText(Html.fromHtml(info));

        // The fetch runs off the UI thread; until its onPostExecute succeeds, isLibServiceOK stays
        // false and every library-dependent action shows the retry dialog.
        new Myasyctask().execute(path);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Same path as the bt_libchoice button, but without a parsed list it shows the dialog and
        // returns false instead of opening the chooser.
        if (id==R.id.action_choice) {

            Intent intent= new Intent();
            if (!isLibServiceOK) {
                ShowDLG();
                return false;
            }
            intent.putExtra("isSelectedofLib",isSelectedofLib);
            intent.putExtra("libsName",libsName);

            intent.setClass(MainActivity.this, activity_lib_choice.class);
            // Request code 100 is the one onActivityResult matches to read back the new selection.
            startActivityForResult(intent,100);
            return true;
        }

        if (id==R.id.action_about) {

            Intent intent= new Intent();
            intent.setClass(MainActivity.this, About.class);
            // Request code 0 has no branch in onActivityResult, so anything About returns is
            // ignored.
            startActivityForResult(intent,0);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Leaving the chooser by its back arrow returns no data, which keeps the current selection
        // as it was.
        if (data==null)   return;
        if (requestCode==100){
            // The returned list has one 0 or 1 per library in libsName order, so it stays aligned
            // with libsID.
            isSelectedofLib=data.getIntegerArrayListExtra("isSelected");
        }
    }

    @Override
    public void onClick(View v) {

        Intent intent = new Intent();
        if (v.getId()==R.id.bt_submit){
            if (!isLibServiceOK) {
                ShowDLG();
                return;
            }
            intent.setClass(MainActivity.this, web.class);
            // Z and A are inserted exactly as typed; M is the spinner position.
            String url = "http://www.decaydata.example/cgi-bin/getdecay.pl?Z="+et_z.getText().toString()
                    +"&A="+et_a.getText().toString()+"&M="+String.valueOf(mIndex);
            // Only flagged libraries add a parameter, named by list position and valued with the
            // server id. Example: flags [1,0,1] and ids [3,7,9] with Z=26, A=56, M=0 give
            // "...?Z=26&A=56&M=0&CDB0=3&CDB2=9".
            for (int i=0;i<isSelectedofLib.size();i++)
            {   if(isSelectedofLib.get(i)==1)
                url = url+"&CDB"+i+"="+String.valueOf(libsID.get(i)) ;
            }
            intent.putExtra("url",url);
            startActivityForResult(intent,0);
        }
        if (v.getId()==R.id.bt_chain){
            if (!isLibServiceOK) {
                ShowDLG();
                return;
            }
            intent.setClass(MainActivity.this, Web2.class);
            String Z=et_z.getText().toString();
            String A=et_a.getText().toString();
            String M=String.valueOf(mIndex);
            // This only checks that A is an integer. Z is not checked here.
            try{Integer.valueOf(A);}
            catch (Exception e){
                AlertDialog alertDialog=new AlertDialog.Builder(MainActivity.this)
                        .setTitle("Alert")
                        .setMessage("You must give a valid numer for A")
                        // 确认按钮
                        .setNegativeButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).create();// 创建
                alertDialog.show();
                return;
            }

            // B1=chain marks this as a chain request; otherwise the query matches the submit
            // button's.
            String url = "http://www.decaydata.example/cgi-bin/getdecay.pl?Z="+Z+"&A="+A+"&M="+M+"&B1=chain";
            // url1 is the bundled index.html page with the server query appended after its
            // question mark; the loop below adds the same CDB parameters to both strings.
            String url1="file:///android_asset/index.html?" +url	;
            for (int i=0;i<isSelectedofLib.size();i++)
            {   if(isSelectedofLib.get(i)==1)
            {  url = url+"&CDB"+i+"="+String.valueOf(libsID.get(i)) ;
                url1=url1+"&CDB"+i+"="+String.valueOf(libsID.get(i));}
            }

            intent.putExtra("url",url);
            intent.putExtra("url1",url1);
            System.out.println(url);
            startActivityForResult(intent,0);
        }

        if (v.getId()==R.id.bt_libchoice) {
            if (!isLibServiceOK) {
                ShowDLG();
                return;
            }
            intent.putExtra("isSelectedofLib",isSelectedofLib);
            intent.putExtra("libsName",libsName);
            intent.setClass(MainActivity.this, activity_lib_choice.class);
            startActivityForResult(intent,100);
        }

        if (v.getId()==R.id.bt_quit) {
            // Ends the whole process at once rather than finishing only this activity.
            System.exit(0);
        }
    }


    /**
     * Exit ends the process. Retry starts another fetch, whose list replaces the current one.
     */
    public void ShowDLG() {
        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this)
                .setTitle("Alert")
                .setMessage("Can't get the data from server,please check the network")
                // 确认按钮
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        System.exit(0);
                    }
                })
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Each retry starts a fresh task; if that one fails too, isLibServiceOK
                        // stays false and the next library-dependent action shows this dialog
                        // again.
                        new Myasyctask().execute(path);
                    }
                })
                .create();// 创建
        alertDialog.show();
    }

    // 记录所选能态的索引
    class TypeSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            System.out.println(parent);
            System.out.println(view);
            System.out.println(position);
            System.out.println("------------------");

            // The listener is attached only to sp_m, and this check keeps any other view from
            // changing mIndex.
            if (parent == sp_m) {
                mIndex = position;
            }

        }
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * Fetches the library list in the background. onPostExecute fills the shared lists and sets
     * isLibServiceOK on the UI thread.
     */
    class Myasyctask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            // The single parameter is the URL given to execute, which is path in every call here.
            String url = objects[0].toString();
            HttpURLConnection connection = null;
            try {
                URL Url = new URL(url);
                connection = (HttpURLConnection) Url.openConnection();
                connection.setRequestMethod("GET");
                // Only connecting is limited to 5000 ms; no read timeout is set, so a stalled body
                // read waits.
                connection.setConnectTimeout(5000);
                int state = connection.getResponseCode();
                // Any status other than 200 falls through to return null, the same result as a
                // network error.
                if (state == HttpURLConnection.HTTP_OK) {
                    InputStream is = connection.getInputStream();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] b = new byte[1024];
                    int len = -1;
                    // Copies the body in 1024-byte chunks until read returns -1 at end of stream.
                    while ((len = is.read(b)) != -1) {
                        bos.write(b, 0, len); //开始写入
                    }
                    is.close();
                    bos.close();//关闭资源
                    // Decodes with the platform default charset.
                    String res = new String(bos.toByteArray());//把读到的数据用bos初始化也是写在baos里缓存中的
                    Log.i("Common",res);
                    return res;
                } else {
                    Log.i("Common","No network");
                }
            } catch (MalformedURLException e) {
                Log.i("Common","No network1");
                e.printStackTrace();
            } catch (IOException e) {
                Log.i("Common","No network2");
                e.printStackTrace();
            } finally {
                // Runs on every path, including the early return of the body.
                if (connection != null) connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // o is the response text, or null on failure, which keeps the current list.
            Log.i("test", o + "状态码");
            if (o != null) {
                // Lists are cleared before parsing so a retried fetch replaces the old entries
                // instead of appending. If parsing fails partway, entries read before the error
                // remain, but isLibServiceOK becomes false, which keeps every action from using
                // them.
                isSelectedofLib.clear(); libsID.clear(); libsName.clear();
                isLibServiceOK = parseJSONWithJSONObject(o.toString());
            }
        }
    }

    /**
     * Expects a JSON array of objects with an integer-valued "id" string and a "name". Example:
     * [{"id":"3","name":"X"},{"id":"7","name":"Y"}] gives libsID [3,7], libsName [X,Y] and
     * isSelectedofLib [1,0]. Returns false when the body is not such a list.
     */
    private boolean parseJSONWithJSONObject(String jsonData) {
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String id = jsonObject.getString("id");
                String name = jsonObject.getString("name");
                // An id that is not an integer throws NumberFormatException, caught below and
                // reported as false.
                libsID.add(Integer.valueOf(id));
                libsName.add(name);
                // Only the first library starts selected, so a query right after loading carries
                // one CDB parameter. An empty array adds nothing and still returns true.
                if(i==0)
                {isSelectedofLib.add(1);}
                else
                { isSelectedofLib.add(0);}
                Log.i("MainActivity", "id is " + id);
                Log.i("MainActivity", "name is " + name);
            }
            return true;
        } catch (JSONException | NumberFormatException e) {
            return false;
        }
    }

}
