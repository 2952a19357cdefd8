package j0;

public abstract class a_2 {

	public void onPageScrollStateChanged(int i) {}

	public void onPageScrolled(int i, float v, int i1) {

	}

	public void onPageSelected(int i) {

	}
}
