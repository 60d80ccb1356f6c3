/*
 * Builds an expandable table of contents from the JSON string in the BOOK_TOC extra: a "toc" array
 * of entries with an id, a label and an optional nested "branch" array. loadToc gives each
 * top-level entry a node id, and addBranch recurses through branches, adding each child under its
 * parent. Both store labels as "id#label" keyed by node id and raise tocDepth to the deepest level
 * seen. onCreate must create the node list and manager before loadToc and build TocAdapter
 * afterwards, because the adapter takes the final depth and labels.
 */
package com.galridex.reader.activity;

import adapters.TocAdapter;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sebt.courses.R;
import com.galridex.reader.customviews.treeviews.TreeViewList;

import treeview.NodeArrayList;
import treeview.NodeList;
import treeview.NodeManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreBookTocDetailActivity extends AppCompatActivity{

    /**
     * Static, so it is shared by every instance. It starts at 1 for a flat list, and onDestroy
     * resets it so the next screen measures its own depth.
     */
    private static int tocDepth = 1;
    private TreeViewList treeView;
    private Toolbar toolbar;
    private TocAdapter tocAdapter;
    /**
     * The counter starts at 1, so the first node gets id 2 and ids rise in document order. For toc
     * [A{branch:[A1,A2]}, B], the ids are A=2, A1=3, A2=4, B=5.
     */
    long lastNodeId = 1;

    private NodeList<Long> nodeList = null;
    private NodeManager<Long> nodeManager = null;
    Map<Long, String> tocLabels = new HashMap<>();

    public void loadToc(String tocString) {

        try {
            JSONObject tocObject = new JSONObject(tocString);

            JSONArray tocArray = tocObject.getJSONArray("toc");

            for (int it = 0; it < tocArray.length(); ++it) {

                JSONObject elem = tocArray.getJSONObject(it);

                // the top-level id is kept, since addBranch advances lastNodeId
                long nodeId = lastNodeId + 1;
                lastNodeId = nodeId;
                nodeManager.addNode(nodeId, 0);

                tocLabels.put(lastNodeId,elem.getString("id") + "#" + elem.getString("label"));

                // isNull is true both for a missing "branch" and for an explicit JSON null, so
                // either marks a leaf.
                if (!elem.isNull("branch")) {
                    addBranch(elem, lastNodeId, 1);
                }
                // The entry is added to the list only after its children are registered under its
                // id.
                nodeList.add(nodeId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a missing "toc", id or label, stops the loop; entries already
            // added are kept and a toast is shown.
            Toast.makeText(this, R.string.somethingwentwrong, Toast.LENGTH_LONG).show();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_toc_fragment);

        treeView = (TreeViewList) findViewById(R.id.store_main_tree_view);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("BOOK_TITLE"));
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_clear));

        nodeList = new NodeArrayList<Long>();
        nodeManager = new NodeManager<Long>((NodeArrayList<Long>) nodeList);

        treeView.setDivider(null);

        loadToc(getIntent().getStringExtra("BOOK_TOC"));

        try {
            tocAdapter = new TocAdapter(this, nodeList, tocDepth, (HashMap) tocLabels);
            treeView.setAdapter(tocAdapter);
            treeView.setCollapsible(true);
        } catch (Exception e) {

        }
    }
    
    @Override
    public  void onDestroy() {
        // Releases the tree structures and resets the shared static depth.
        nodeList = null;
        nodeManager = null;
        treeView = null;
        tocAdapter = null;
        tocLabels = null;
        tocDepth =1;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void addBranch(JSONObject aObject, long aParentId, int aDepth){

        // A top-level entry calls with depth 1, so its children sit at depth 2 and grandchildren
        // at 3; tocDepth keeps the largest.
        int currentDepth = aDepth + 1;
        if (currentDepth > tocDepth) {
            tocDepth = currentDepth;
        }

        try {
            // The branch value is read as text and parsed as a JSON array.
            JSONArray branchArray = new JSONArray(aObject.getString("branch"));
            for (int jt = 0; jt < branchArray.length(); jt++) {

                JSONObject branchObject = branchArray.getJSONObject(jt);

                lastNodeId  = lastNodeId + 1;
                // Each child takes the next global id, so ids stay unique across all levels.
                nodeManager.addChild(aParentId, lastNodeId);

                tocLabels.put(lastNodeId, branchObject.getString("id") + "#" + branchObject.getString("label"));

                if (!branchObject.isNull("branch")) {
                    addBranch(branchObject, lastNodeId, currentDepth);
                }
            }

        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        } catch (JSONException jex) {
            jex.printStackTrace();
        }
    }
}
