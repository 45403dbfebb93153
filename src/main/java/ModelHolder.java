final class ModelHolder implements PositionTable {
    private GameScreen model;
    private int[] values;
    ScrollBanner listener;
    FrameAnimator view;

    public ModelHolder(GameScreen model) {
        this.model = model;
        this.values = model.getViewport();
        this.listener = new ScrollBanner(this);
    }

    static int[] getValues(ModelHolder holder) {
        return holder.values;
    }

    static TimerTable getTimers(ModelHolder holder) {
        return holder.model.getCounters();
    }
}
