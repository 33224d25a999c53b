/*
 * One page of the incomes pager, listing the documents of either the expected or the accepted
 * mode, chosen by the page number kept in its arguments. It shares the activity's IncomesModel:
 * when the view is created it seeds a DocsAdapter with the model's current documents for its mode,
 * then observes the model's current report. Both pages observe the same report, so each refreshes
 * only for a report of its own mode and only while its view is at least started.
 */
package pro.lorvatix.supermagmobile.smassistant.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import pro.lorvatix.supermagmobile.smassistant.R;
import pro.lorvatix.supermagmobile.smassistant.models.incomes.DocsAdapter;
import pro.lorvatix.supermagmobile.smassistant.models.incomes.IncomesModel;
import pro.lorvatix.supermagmobile.smassistant.objects.IncomesReport;

public class IncomesFragment extends Fragment {

    private int mPageNumber;
    private View mParentView;
    private RecyclerView mRecyclerView;
    private DocsAdapter mAdapter;
    private IncomesModel myModel;

    // Creates an instance of IncomesFragment with the specified page number
    public static IncomesFragment newInstance(int page) {
        IncomesFragment fragment = new IncomesFragment();
        Bundle args = new Bundle();
        // Keeping the page in the arguments bundle lets it survive the fragment being recreated by
        // the system.
        args.putInt("num", page);
        fragment.setArguments(args);
        return fragment;
    }

    // Returns the incomes mode based on
    // the page number (0 for Expected, 1 for Accepted)
    private int getIncomesMode() {
        // Any page number other than the Expected tab's position maps to accepted, including an
        // unexpected one such as 5.
        if (IncomesModel.IncomesTab.Expected.getPosition() == mPageNumber)
            return IncomesReport.INCOMESMODE_EXPECTED;
        else
            return IncomesReport.INCOMESMODE_ACCEPTED;
    }

    @SuppressLint("FragmentLiveDataObserve")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the page defaults to 0.
        mPageNumber = getArguments() != null ? getArguments().getInt("num") : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mParentView = inflater.inflate(R.layout.fragment_incomes, container, false);
        return mParentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoping to requireActivity shares the model with IncomesActivity and the sibling page.
        myModel = new ViewModelProvider(requireActivity()).get(IncomesModel.class);
        mRecyclerView = mParentView.findViewById(R.id.rvIncomes);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        MutableLiveData<IncomesReport.IncomesList> docsLiveData = myModel.getDocs(getIncomesMode());
        // This is a one-time snapshot of the docs; later changes reach the list only through
        // mReportObserver.
        mAdapter = new DocsAdapter(requireContext(), getIncomesMode(), docsLiveData.getValue());
        mRecyclerView.setAdapter(mAdapter);

        // Bound to the view's lifecycle owner, the observer is removed when the view is destroyed
        // and receives the latest report when it becomes active.
        myModel.getCurrentReport().observe(getViewLifecycleOwner(), mReportObserver);
    }

    // Observer for the reports update
    private Observer<IncomesReport> mReportObserver = report -> {
        if (!isFragmentVisible())
            return;
        if (report == null)
            return;
        if (report.getIncomesMode() != getIncomesMode())
            return;

        // The refresh is posted, so visibility is checked again inside, as the view may be
        // destroyed before the runnable runs.
        mRecyclerView.post(() -> {
            if (!isFragmentVisible())
                return;
            if (mAdapter != null) {
                mAdapter.refresh(report.getDocs().getValue());
            }
        });
    };

    private boolean isFragmentVisible() {
        // Check if the fragment is currently visible; a destroyed view is not
        return getView() != null && getViewLifecycleOwner().
                getLifecycle().
                getCurrentState().
                isAtLeast(Lifecycle.State.STARTED);
    }
}
