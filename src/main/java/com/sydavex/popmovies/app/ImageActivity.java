/*
 * Shows one image full screen in a zoomable TouchImageView, picking the source from the "tipo"
 * extra. For backdrops and posters, a copy saved on external storage under PopMovies/images, named
 * from the "id" extra, is preferred over downloading "path". Any other tipo downloads "path"
 * directly. Remote and saved images are loaded with skipMemoryCache, so they are not held in
 * Picasso's memory cache.
 */
package com.sydavex.popmovies.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;

import com.sydavex.popmovies.support.TouchImageView;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        Intent intent = getIntent();
        String path = intent.getStringExtra("path");
        String id = intent.getStringExtra("id");
        String tipo = intent.getStringExtra("tipo");

        TouchImageView img = (TouchImageView) findViewById(R.id.imageView13);
        // tipo is dereferenced without a null check, so every caller must pass the "tipo" extra.
        if(tipo.equals("backdrop")){
            if(path != null && !(path.equals("")) && !(path.equals("null"))) {
                // Saved backdrops are named "<id>-back.jpg" and posters "<id>.jpg"; for example,
                // id 550 gives ".../PopMovies/images/550-back.jpg".
                File imageBack = new File(Environment.getExternalStorageDirectory() + "/PopMovies/images/" + id + "-back.jpg");
                if (!imageBack.exists()) {
                    Picasso.with(this)
                            .load(path)
                            .skipMemoryCache()
                            .into(img);
                } else {
                    // The saved file is loaded through a file Uri, so no network access is needed.
                    Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/PopMovies/images/" + id + "-back.jpg"));
                    Picasso.with(this)
                            .load(uri)
                            .skipMemoryCache()
                            .into(img);
                }
            } else {
                // With no backdrop path, the white colour resource is shown in its place (the image
                // loader decodes bitmaps only).
                img.setImageResource(R.color.white);
            }
        } else if(tipo.equals("poster")){
            //Se è presente la locandina uso l'immagine salvata, se esiste, altrimenti la scarico;
            //in caso contrario carico un'immagine prestabilita (non disponibile)
            if(path != null && !(path.equals("")) && !(path.equals("null"))) {
                File imagePoster = new File(Environment.getExternalStorageDirectory() + "/PopMovies/images/" + id + ".jpg");
                if (!imagePoster.exists()) {
                    Picasso.with(this)
                            .load(path)
                            .skipMemoryCache()
                            .into(img);
                } else {
                    Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/PopMovies/images/" + id + ".jpg"));
                    Picasso.with(this)
                            .load(uri)
                            .skipMemoryCache()
                            .into(img);
                }
            } else {
                // With no poster path, the bundled placeholder is shown and may be kept in the
                // memory cache.
                Picasso.with(this)
                        .load(R.drawable.copertina_non_disponibile)
                        .into(img);
            }
        } else {
            // Any other tipo, such as "attore" from ActorActivity, loads path directly, with no
            // check for an empty value or a saved copy.
            Picasso.with(this)
                    .load(path)
                    .skipMemoryCache()
                    .into(img);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without any further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
