/*
 * Supplies the incomes pager with one IncomesFragment page per IncomesTab value, passing the page
 * position to IncomesFragment.newInstance.
 */
package pro.lorvatix.supermagmobile.smassistant.models.incomes;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import pro.lorvatix.supermagmobile.smassistant.activities.IncomesFragment;

public class IncomesAdapter extends FragmentStateAdapter {
    public IncomesAdapter(FragmentActivity fa) {
        super(fa);
    }

    @Override
    public Fragment createFragment(int position) {
        return IncomesFragment.newInstance(position);
    }

    /**
     * The enum's two values, Expected and Accepted, give two pages in that order.
     */
    @Override
    public int getItemCount() {
        return IncomesModel.IncomesTab.values().length;
    }
}
