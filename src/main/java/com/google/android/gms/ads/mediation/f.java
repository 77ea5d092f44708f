/*
 * Holds state for a mediated ad: a listener of type i, two flags set and read through a(boolean)
 * and b(boolean), a View in d that subclasses fill, and a Bundle of extras. The boolean g and the
 * View e have getters only. The three View hooks and e() do nothing, so subclasses override only
 * the ones they need.
 */
package com.google.android.gms.ads.mediation;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.internal.biw;

@biw
public class f
{
	  private com.google.android.gms.ads.i listener;
	  private boolean g;
	  protected View d;
	  private View e;
	  protected boolean a;
	  protected boolean b;
	  /**
	   * c starts as an empty Bundle, never null, and c() returns this same instance, so callers
	   * add to it directly.
	   */
	  protected Bundle c = new Bundle();

	  public final com.google.android.gms.ads.i g()
	  {
	    return this.listener;
	  }
	  
	  public final void a(com.google.android.gms.ads.i listener)
	  {
	    this.listener = listener;
	  }
	  
	  public boolean h()
	  {
	    return this.g;
	  }
	  
	  public View d()
	  {
	    return this.d;
	  }
	  
	  public final void a(boolean flag)
	  {
	    this.a = flag;
	  }
	  
	  public final boolean a()
	  {
	    return this.a;
	  }
	  
	  public final void b(boolean flag)
	  {
	    this.b = flag;
	  }
	  
	  public final boolean b()
	  {
	    return this.b;
	  }
	  
	  public final Bundle c()
	  {
	    return this.c;
	  }
	  
	  public final View f()
	  {
	    return this.e;
	  }

	  public void a(View view) {}

	  public void b(View view) {}

	  public void c(View view) {}

	  public void e() {}
}
