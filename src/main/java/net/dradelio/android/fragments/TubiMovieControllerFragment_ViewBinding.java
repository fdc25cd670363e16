package net.dradelio.android.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.c_2;

import net.dradelio.android.R;

public class TubiMovieControllerFragment_ViewBinding implements Unbinder {
  private TubiMovieControllerFragment target;

  private View playButtonView;

  public TubiMovieControllerFragment_ViewBinding(final TubiMovieControllerFragment target,
      View source) {
    this.target = target;

    View view;
    target.seekBar = c_2.a(source, R.id.i6, "field 'seekBar'", SeekBar.class);
    view = c_2.a(source, R.id.gp, "field 'playButton' and method 'onPlayClick'");
    target.playButton = c_2.b(view, R.id.gp, "field 'playButton'", ImageButton.class);
    playButtonView = view;
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View p0) {
        target.onPlayClick();
      }
    });
    target.seekBarTime = c_2.a(source, R.id.i8, "field 'seekBarTime'", TextView.class);
    target.seekBarDuration = c_2.a(source, R.id.i7, "field 'seekBarDuration'", TextView.class);
    target.castTitle = c_2.a(source, R.id.b_, "field 'castTitle'", TextView.class);
  }
}
